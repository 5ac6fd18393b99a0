/*
 * Draws the mountain chart's series names along the bottom edge, one per x position, when the
 * owning chart enables axis labels. Names, positions, paint and title height all come from the
 * shared MountainChart, and this view keeps only its own size.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

final class MountainAxisView extends View {

	final MountainChart chart;
	private RectF bounds;
	
	public MountainAxisView(MountainChart chart, Context context) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (this.chart.showAxisLabels) {
			int j = this.chart.seriesNames.length;
			
			for (int i = 0; i < j; i++) {
				// The baseline sits a quarter of the title height above the bottom edge.
				// xPositions needs at least as many entries as seriesNames.
				canvas.drawText(this.chart.seriesNames[i], this.chart.xPositions[i], bounds.bottom - (this.chart.titleHeight / 4), this.chart.titlePaint);
			}
		}
	}

	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		// bounds is only assigned here, so onDraw relies on a size change having happened first.
		bounds = new RectF(0, 0, width, height);
	}
}
