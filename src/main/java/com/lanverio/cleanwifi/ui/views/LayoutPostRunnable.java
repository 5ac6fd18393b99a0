/*
 * Runs on the UI thread once TimelineBuilder posts it, and attaches every prepared segment dot,
 * then every network label, then every time label to the trace before calling onViewsAdded.
 */
package com.lanverio.cleanwifi.ui.views;

import java.util.ArrayList;

final class LayoutPostRunnable implements Runnable {
    final TimelineBuilder task;

    LayoutPostRunnable(TimelineBuilder builder) {
        this.task = builder;
    }

    @Override
    public final void run () {
        this.task.trace.invalidate();
        for (TraceSegmentView segments : (ArrayList<TraceSegmentView>) this.task.trace.wifiItems) {
            this.task.trace.addView(segments);
        }
        for (TodayItemView wlabel : (ArrayList<TodayItemView>) this.task.trace.wifiLabels) {
            this.task.trace.addView(wlabel);
        }
        for (TodayItemView timelabel : (ArrayList<TodayItemView>) this.task.trace.timeLabels) {
            this.task.trace.addView(timelabel);
        }
        this.task.trace.onViewsAdded();
        // The listener is optional; onStart fires only once all views are attached.
        if (this.task.trace.listener != null)
            this.task.trace.listener.onStart();
    }
}
