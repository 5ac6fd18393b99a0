/*
 * Fragment for today's history page, which pairs a sun view with a trace view inside a scroll
 * view. onStart loads events from EventDatabase into the trace view and attaches three listener
 * objects, and onStop cancels sun animations and detaches the sun's listeners. Package-visible
 * fields let those listener classes reach the views, the activity and the two tag strings. The sun
 * view's tag records whether it is up or down between taps.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.views.CompletionListener;
import com.lanverio.cleanwifi.ui.views.TodaySun;
import com.lanverio.cleanwifi.ui.views.TodayTrace;
import com.lanverio.cleanwifi.ui.views.TraceListener;
import com.lanverio.mao.agent.scan.db.EventDatabase;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;

public final class TodayHistoryFragment extends BaseFragment {

    /**
     * Shared with the listener classes so their log lines carry this fragment's tag.
     */
    final String tag = "TodayHistoryFragment@" + Integer.toHexString(this.hashCode());
    private FrameLayout pageContainer;
    TodaySun sunView;
    TodayTrace traceView;
    /**
     * Tag values for the sun view; SunClickListener flips between them, and SunAnimationListener
     * reads them to choose the trace animation direction.
     */
    final String upTag = "1";
    final String downTag = "-1";
    ScrollView scrollView;
    /**
     * Set in onAttach; HistoryLoadListener uses it as the alert dialog context.
     */
    Activity activity;

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("PROJX", tag, "onCreateView");
        View view = inflater.inflate(R.layout.page_today_history, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        pageContainer = (FrameLayout) view.findViewById(R.id.page_container);
        sunView = (TodaySun) view.findViewById(R.id.today_sun);
        traceView = (TodayTrace) view.findViewById(R.id.today_trace);
        // Every newly created view starts in the up state.
        sunView.setTag(upTag);
        return view;
    }

    private ArrayList items;

    @Override
    public final void onStart() {
        // Any failure while wiring listeners or loading events is logged rather than thrown, and
        // super.onStart still runs.
        try {
            Logger.logInfo("PROJX", tag, "onStart");

            EventDatabase.getInstance(this.activity);
            this.sunView.setListener(this.sunAnimationListener);
            this.sunView.setOnClickListener(this.sunClickListener);
            items = EventDatabase.getInstance(activity).getEvents();
            this.traceView.setListener(historyListener);
            // The trace listener is attached before the event list is handed over.
            this.traceView.setEventList(items);
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", tag, e);
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        try {
            Logger.logInfo("PROJX", tag, "onStop");
            // Stops running sun animations and drops the sun's listeners; onStart attaches the
            // same listener instances again.
            this.sunView.cancelAnimators();
            this.sunView.setListener(null);
            this.sunView.setOnClickListener(null);
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", tag, e);
        }
        super.onStop();
    }

    @Override
    public final void onDetach() {
        Logger.logInfo("PROJX", tag, "onDetach");
        // Assumes onCreateView has run, since pageContainer and both views are assigned there.
        this.pageContainer.removeView(this.sunView);
        this.pageContainer.removeView(this.traceView);
        super.onDetach();
    }

    @Override
    public final void refresh() {
        Logger.logInfo("PROJX", tag, "refresh");
    }

    @Override
    public final boolean isActive() {
        // Reports busy while trace data is still loading or the sun is animating, and idle only
        // when both are done.
        if (!this.traceView.isDataReady() || this.sunView.isAnimating())
            return true;
        return false;
    }

    /**
     * The listener objects are created once per fragment and reused across every start/stop cycle.
     */
    private TraceListener historyListener = new HistoryLoadListener(this);

    private View.OnClickListener sunClickListener = new SunClickListener(this);

    private CompletionListener sunAnimationListener = new SunAnimationListener(this);
}
