/*
 * Applies notice-loading results to the AnnouncementFragment it is built with, reading and writing
 * that fragment's fields directly. A failure is logged and reported as a network error. A loaded
 * group replaces the list adapter, and the empty view is shown only when the group has no
 * children.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.widget.Toast;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.notice.NoticeCallback;
import com.lanverio.mao.ui2.model.ItemGroup;

final class CheckPostCallback implements NoticeCallback {
    final AnnouncementFragment fragment;
    CheckPostCallback(AnnouncementFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ignores the available-count array; only errors and full post loads change the fragment.
     */
    @Override
    public void onLatestLoaded(int[] available) {
    }

    @Override
    public void onError(final String code, final String msg) {

        // Any Throwable from logging or the UI calls is caught and logged, so a failing error
        // report does not reach the caller.
        try {

            Logger.logWarning("PROJX", fragment.tag, code + "/ " + msg);

            fragment.progressBar.setVisibility(View.GONE);
            if (fragment.context != null) {
                // Debug builds show the raw error message in a dialog
                if (AgentConfig.isDebug()) {
                    // A null msg becomes a readable marker, so the dialog body is the network
                    // error string, a blank line, then "msg = null".
                    String strMsg = (msg == null) ? "msg = null" : msg;
                    fragment.host.showText("Error", fragment.context.getString(R.string.error_on_network) + "\n\n" + strMsg);
                } else {
                    Toast.makeText(fragment.context, R.string.error_on_network, Toast.LENGTH_LONG).show();
                }
            } else {
                // Neither the dialog nor the toast can be built without a context, so this case is
                // only logged.
                Logger.logWarning("PROJX", fragment.tag, "context = null");
            }

        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", fragment.tag, e);
        }
    }

    @Override
    public void onPostLoaded(ItemGroup posts) {

        // Stops when the fragment is detached or its activity is closing, since the adapter is
        // built from that activity.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            Logger.logWarning("PROJX", fragment.tag, "onCheckPost stoped");
            return;
        }
        fragment.adapter = new NoticeListAdapter(fragment, fragment.getActivity(), posts.getChildren());
        fragment.listView.setAdapter(fragment.adapter);
        fragment.listView.setOnGroupClickListener(fragment.groupClickListener);
        fragment.listView.setOnGroupCollapseListener(fragment.groupCollapseListener);
        fragment.progressBar.setVisibility(View.GONE);

        // An empty group shows emptyView in place of the list; any other size hides it.
        if (posts.getChildren().size() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }

    }
}
