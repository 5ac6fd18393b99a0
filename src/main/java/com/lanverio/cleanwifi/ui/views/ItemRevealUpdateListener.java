/*
 * Per-frame step of the trace's reveal animation. Each frame stores the animated value on the
 * trace and checks every segment in owner.wifiItems. A segment is revealed once that value passes
 * its top. A revealed segment is added to the trace and scaled in, and its name and time labels
 * fade in. The time label is registered with the header line view, the name label with the footer
 * icon view, and then the graph is redrawn.
 */
package com.lanverio.cleanwifi.ui.views;

import android.animation.ValueAnimator;
import android.view.animation.AnticipateOvershootInterpolator;

import com.lanverio.mao.log.Logger;

final class ItemRevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TodayTrace owner;

    ItemRevealUpdateListener(TodayTrace trace) {
        owner = trace;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        try {
            // Once the trace is detached, further frames only cancel the animator.
            if (owner.detached) {
                owner.animator.cancel();
                return;
            }
            owner.animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
            int size = owner.wifiItems.size();
            for (int i = 0; i < size; i++) {
                TraceSegmentView item = (TraceSegmentView) owner.wifiItems.get(i);
                // In daily mode only segments that end after now pass this check.
                if (!(owner.showDaily && !item.isEndAfterNow())) {
                    // Outside daily mode, segments from today (daysAgo 0) are skipped.
                    if (owner.showDaily || item.daysAgo != 0) {
                        // Skips segments already visible (0 is VISIBLE) and segments whose top is
                        // still at or below the current value, so each one is revealed once.
                        if (!(item.getVisibility() == 0 || item.getTop() >= owner.animatedValue)) {
                            owner.addView(item);
                            item.setVisibility(0);
                            item.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(300).start();
                            // Index i is also used in wifiLabels and timeLabels, so those lists
                            // must stay parallel to wifiItems.
                            TodayItemView wifilabel = (TodayItemView) owner.wifiLabels.get(i);
                            owner.addView(wifilabel);
                            wifilabel.setVisibility(0);
                            wifilabel.animate().alpha(1.0f).setDuration(200).start();
                            TodayItemView timelabel = (TodayItemView) owner.timeLabels.get(i);
                            owner.addView(timelabel);
                            timelabel.setVisibility(0);
                            timelabel.animate().alpha(1.0f).setDuration(200).start();
                            owner.headerView.addLine(timelabel);
                            owner.footerView.addItem(wifilabel);
                        }
                    }
                }
            }
            owner.graphView.invalidate();
        } catch (Throwable e) {
            // Any failure is logged and swallowed, which also skips the graph redraw for that
            // frame.
            Logger.logError("PROJX", "TodayTrace@", "onAnimationUpdate");
            Logger.logErrorTrace("PROJX", "TodayTrace@", e);
        }
    }
}
