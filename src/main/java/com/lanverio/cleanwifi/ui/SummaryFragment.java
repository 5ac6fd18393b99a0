/*
 * Fragment for a summary page: it inflates the page layout, keeps its scroll view and container,
 * and sets the top title text. Beyond that it only logs start and stop; refresh does nothing and
 * isActive always returns false.
 */
package com.lanverio.cleanwifi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;

public final class SummaryFragment extends BaseFragment {

    /**
     * The hex hash code makes log lines from different instances distinguishable.
     */
    private final String tag = "SummaryFragment@" + Integer.toHexString(this.hashCode());

    private ScrollView scrollView;
    private LinearLayout pageContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_summay, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        pageContainer = (LinearLayout) view.findViewById(R.id.page_container);
        TextView title = (TextView) view.findViewById(R.id.page_top_tv);
        title.setText(R.string.havy_used_wifi);
        return view;
    }

    @Override
    public final void onStart() {
        Logger.logInfo("PROJX", tag, "onStart");
        super.onStart();
    }

    @Override
    public final void onStop() {
        Logger.logInfo("PROJX", tag, "onStop");
        super.onStop();
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }
}
