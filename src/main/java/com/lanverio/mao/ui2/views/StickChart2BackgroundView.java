/*
 * Paints the StickChart2 bar as a rectangle filling this child view with the parent's barPaint, so
 * the bar's size is whatever the parent lays this view out to.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

final class StickChart2BackgroundView extends View {
	
	final StickChart2 chart;
	private RectF bounds;

	public StickChart2BackgroundView(StickChart2 chart, Context context) {
		super(context);
		this.bounds = new RectF();
		this.chart = chart;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawRect(bounds, chart.barPaint);
		super.onDraw(canvas);
	}
	
	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		// The rectangle covers the whole view, so the bar matches the bounds given in the parent's
		// layout call.
		bounds = new RectF(0, 0, width, height);
	}
}
