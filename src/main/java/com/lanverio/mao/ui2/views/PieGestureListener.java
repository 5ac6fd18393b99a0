/*
 * Turns touch gestures on the pie chart into rotation. A scroll rotates the chart directly, a
 * fling starts the chart's scroller and spin animator, and a touch down stops a running spin. Each
 * movement is reduced by PieChart.signedScrollMagnitude to one signed value relative to the chart
 * center, then divided by four.
 */
package com.lanverio.mao.ui2.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class PieGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PieChart chart;

	PieGestureListener(PieChart chart) {
		this.chart = chart;
	}

	/**
	 * The byte argument is ignored; this constructor behaves the same as the one above.
	 */
	PieGestureListener(PieChart chart, byte ignored) {
		this(chart);
	}

	@Override
	public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		float offsetX = event2.getX() - chart.bounds.centerX();
		float offsetY = event2.getY() - chart.bounds.centerY();  
		float tangentialVelocity = PieChart.signedScrollMagnitude(distanceX, distanceY, offsetX, offsetY);
		// The cast binds before the division, so this is integer division. For example, a
		// magnitude of 7.9 becomes 7 / 4 = 1 degree, and anything under 4 turns nothing.
		chart.setPieRotation(chart.getPieRotation() - (int) tangentialVelocity / 4);
		return true;
	}

	@SuppressLint("NewApi") @Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		float offsetX = event2.getX() - chart.bounds.centerX();
		float offsetY = event2.getY() - chart.bounds.centerY();  
		float tangentialVelocity = PieChart.signedScrollMagnitude(velocityX, velocityY, offsetX, offsetY);
		// Only the y axis of the scroller is used, starting from the current rotation, with
		// integer-range limits so the spin is not clamped.
		chart.scroller.fling(0, chart.getPieRotation(), 0, (int) tangentialVelocity / 4, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		
		// The animator only runs on API 11 and up, with its duration set to match the scroller's.
		if (Build.VERSION.SDK_INT >= 11) {
			chart.spinAnimator.setDuration(chart.scroller.getDuration());
			chart.spinAnimator.start();
		}
		return true;
	}	
	
	@Override
	public final boolean onDown(MotionEvent event) {
		chart.pointer.refreshIfNeeded();
		
		if (PieChart.isSpinning(chart)) {			
			chart.stopSpin();
		}

		// Returning true from onDown is required for GestureDetector to deliver the later scroll
		// and fling events.
		return true;
	}
}
