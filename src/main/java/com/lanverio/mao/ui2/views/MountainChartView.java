/*
 * Draws the body of a mountain chart: the filled series paths, then a vertical line and size label
 * at each x position, then a no-data message when the chart's maximum total is not positive.
 * Paths, positions, labels and paints all come from the owning MountainChart, and this view keeps
 * only its own bounds.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.lanverio.cleanwifi.R;

final class MountainChartView extends View {
		
	final MountainChart chart;
	private RectF bounds;
	private String emptyText;

	public MountainChartView(MountainChart chart, Context context) {
		super(context);
		// Placeholder for the layout editor; outside edit mode it is replaced by the no_data
		// string resource.
		this.emptyText = "empty";
		this.chart = chart;
		if (!isInEditMode()) {
			this.emptyText = context.getString(R.string.no_data);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Series are drawn from last to first, so series 0 ends up on top; paths needs one entry
		// per series.
		for (int i = this.chart.series.size() - 1; i >= 0; i--) {					
			canvas.drawPath(this.chart.paths.get(i), this.chart.series.get(i).getPaint());
		}

		int j = this.chart.xPositions.length;
		for (int i = 0; i < j; i++) {
			canvas.drawLine(this.chart.xPositions[i], this.chart.yPositions[i], this.chart.xPositions[i], this.bounds.bottom, this.chart.linePaint);
			// The label sits 10 px above the point where the vertical line starts.
			canvas.drawText(this.chart.sizeLabels[i], this.chart.xPositions[i], this.chart.yPositions[i] - 10, this.chart.valueLabelPaint);
		}
		
		// Long.MIN_VALUE is also <= 0, so in effect any non-positive maxTotal shows the empty text
		// centered in the view.
		if (this.chart.maxTotal == Long.MIN_VALUE || this.chart.maxTotal <= 0) {
			canvas.drawText(emptyText, bounds.width() / 2, bounds.height() / 2, this.chart.footerPaint);
		}
	}

	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		bounds = new RectF(0, 0, width, height);
	}
}
