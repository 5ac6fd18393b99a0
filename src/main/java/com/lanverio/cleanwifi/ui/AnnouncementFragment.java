/*
 * Shows the announcement page. Each time the fragment starts, it asks a new NoticeChecker for the
 * posts of this app's package, and the results go to a CheckPostCallback that holds this fragment.
 * Page-enter and page-exit events go to AnalyticsReporter. On stop, the selected ids are saved as
 * queued ids, the host's dialog is dismissed and the pending request is cancelled. onStop depends
 * on the host activity implementing DialogCallback.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanverio.cleanwifi.DialogCallback;
import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.PageName;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.notice.NoticeCallback;
import com.lanverio.mao.ui2.notice.NoticeChecker;

public final class AnnouncementFragment extends Fragment {
    /**
     * The identity hash in hex is part of the tag, so log lines from separate instances can be
     * told apart.
     */
    final String tag = "AnnouncementFragment@" + Integer.toHexString(hashCode());

    Context context;
    /**
     * Host Activity class interface
     */
    DialogCallback host;

    ExpandableListView listView;

    TextView emptyView;

    ProgressBar progressBar;

    NoticeListAdapter adapter;

    int expandedGroup = -1;

    private NoticeChecker subscriber;

    public AnnouncementFragment() {
        super();
    }

    // ////////////////////////////////////////////////////////////////
    /**
     * Override Life-cycle methods
     */
    @Override
    public final void onAttach(Activity activity) {
        // The cast runs before context is set. If the activity does not implement DialogCallback,
        // the error is logged and both host and context stay null.
        try {
            host = (DialogCallback) activity;
            context = activity;
        } catch (Throwable t) {
            Logger.logError("PROJX", tag, activity.toString() + " must implement IAgentMainActivity");
        }

        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // If inflation or any view lookup fails, the error is logged and null is returned, so the
        // fragment then has no view.
        try {
            v = inflater.inflate(R.layout.page_announcement, container, false);
            ((TextView) v.findViewById(R.id.page_top_tv)).setText(R.string.menu_announcement);

            emptyView = (TextView) v.findViewById(R.id.empty_tv);
            listView = (ExpandableListView) v.findViewById(R.id.listView);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", tag, t);
            v = null;
        }

        return v;
    }

    @Override
    public final void onStart() {
        // The empty-state text is hidden at every start, before the new request goes out.
        emptyView.setVisibility(View.GONE);
        // Each start creates its own NoticeChecker, and onStop cancels it. The request is keyed by
        // the app's package name, and its result arrives through listener.
        subscriber = new NoticeChecker(getActivity());
        subscriber.requestPost(getActivity().getPackageName(), listener);

        // The returned instance is discarded; the call runs before the static pageEnter event is
        // built and queued.
        EventLogger.getInstance(context);
        AnalyticsReporter.addUbReport(EventLogger.pageEnter(PageName.Announcement).toMap());

        super.onStart();
    }

    @Override
    public final void onStop() {
        // The steps run in this order: persist the selection, dismiss the host's dialog, cancel
        // the pending request, then report the exit event.
        UiPrefs.saveQueuedIds(UiPrefs.loadSelectedIds());
        host.dismiss();
        subscriber.cancel();

        EventLogger.getInstance(context);
        AnalyticsReporter.addUbReport(EventLogger.pageExit(PageName.Announcement).toMap());

        super.onStop();
    }

    // ////////////////////////////////////////////////////////////////
    /**
     * Callback interfaces
     */
    private NoticeCallback listener = new CheckPostCallback(this);

    ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);

    ExpandableListView.OnGroupCollapseListener groupCollapseListener = new GroupCollapseListener(this);
}
