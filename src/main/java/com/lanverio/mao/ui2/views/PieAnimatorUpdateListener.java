/*
 * Forwards every frame update of the animator it is attached to into the owning PieChart's
 * stepScroll method.
 */
package com.lanverio.mao.ui2.views;

import android.animation.ValueAnimator;

final class PieAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	
	final PieChart chart;

	PieAnimatorUpdateListener(PieChart owner) {
		chart = owner;
	}
	
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		chart.stepScroll();
	}	
}
