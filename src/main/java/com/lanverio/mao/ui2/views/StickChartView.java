/*
 * Draws a StickChart's plot area. It fills and outlines the background, then shows either a
 * no-data caption when the total is zero or each bar in its own color. When the chart is enabled,
 * each bar wider than captionOffset also gets a centered label. Bar rectangles come precomputed in
 * each StickEntry.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.lanverio.cleanwifi.R;

final class StickChartView extends View {

	final StickChart chart;
	private RectF bounds;
	private String emptyText;
	
	public StickChartView(StickChart chart, Context context) {
		super(context);
		this.bounds = new RectF();
		this.emptyText = "empty";
		this.chart = chart;
		// The layout editor gets a literal text; otherwise the no_data string resource is used.
		if (isInEditMode()) {
			emptyText = "No data";
		} else {
			emptyText = context.getString(R.string.no_data);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawRect(bounds, this.chart.fillPaint);
		canvas.drawRect(bounds, this.chart.strokePaint);
		
		// Only a total of exactly zero shows the caption, and no bars are drawn in that case.
		if (this.chart.total == 0) {
			if (this.chart.labelsVisible) {
				// A quarter of the label height lowers the baseline toward the visual center.
				canvas.drawText(emptyText, bounds.centerX(), bounds.centerY() + (this.chart.labelHeight / 4), this.chart.captionPaint);
			}
		} else {					
			for (StickEntry bar : this.chart.bars) {
				// One shared paint is recolored for each bar.
				this.chart.barPaint.setColor(bar.color);
				canvas.drawRect(bar.bounds, this.chart.barPaint);
			}
			
			if (this.chart.isChartEnabled()) {
				for (StickEntry bar : this.chart.bars) {
					// Bars no wider than captionOffset get no label.
					if (bar.bounds.width() > this.chart.captionOffset) {
						canvas.drawText(bar.label, bar.bounds.left + bar.bounds.width() / 2, bar.bounds.centerY() + this.chart.labelHeight / 4, this.chart.labelPaint);
					}
				}
			}
		}
		
		super.onDraw(canvas);
	}

	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		bounds = new RectF(0, 0, width, height);
	}
}
