/*
 * Applies each animated integer as the fragment scroll view's vertical offset, with horizontal
 * offset fixed at 0; SunClickListener uses it to scroll to the top.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.ValueAnimator;

final class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final TodayHistoryFragment fragment;

    ScrollAnimationListener(TodayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.fragment.scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
    }
}
