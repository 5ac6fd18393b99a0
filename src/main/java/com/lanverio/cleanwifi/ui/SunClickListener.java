/*
 * Handles taps on the sun view: it toggles the sun between its up and down tags, resets the trace
 * view, shows or hides the sun to match, and animates the scroll view back to the top.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class SunClickListener implements View.OnClickListener {

    final TodayHistoryFragment fragment;

    SunClickListener(TodayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Taps are ignored until trace data is ready and while the sun is animating.
        if (!this.fragment.traceView.isDataReady() || this.fragment.sunView.isAnimating()) {
            return;
        }
        // Stays unclickable until SunAnimationListener's delayed runnable re-enables it, which
        // blocks repeat taps during the transition.
        this.fragment.sunView.setClickable(false);
        // Tag flip: "1" becomes "-1" and the sun hides; "-1" becomes "1" and the sun shows.
        if (this.fragment.sunView.getTag().equals(this.fragment.upTag)) {
            this.fragment.sunView.setTag(this.fragment.downTag);
        } else {
            this.fragment.sunView.setTag(this.fragment.upTag);
        }
        this.fragment.traceView.reset();
        if (this.fragment.sunView.getTag().equals(this.fragment.upTag)) {
            this.fragment.sunView.show();
        } else {
            this.fragment.sunView.hide();
        }
        scrollDown();

    }

    /**
     * 일정한 에니메이션으로 스크롤의 최상단까지 스크롤 한다
     */
    private void scrollDown() {
        // Animates from the current offset to 0. For example, from 800 px the values fall to 0
        // over 500 ms, quickly at first and more slowly near the end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(this.fragment.scrollView.getScrollY(), 0);
        valueAnimator.addUpdateListener(new ScrollAnimationListener(this.fragment));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }
}
