/*
 * When the spin animation ends, this calls finishAnimation on the chart's pointer. Start, cancel
 * and repeat events are ignored, so a cancelled spin does not reach that call from here.
 */
package com.lanverio.mao.ui2.views;

import android.animation.Animator;

final class PieAnimatorListener implements Animator.AnimatorListener {
		
	final PieChart chart;

	PieAnimatorListener(PieChart owner) {
		chart = owner;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		chart.pointer.finishAnimation();
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}
}
