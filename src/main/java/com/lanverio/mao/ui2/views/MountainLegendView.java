/*
 * Draws the mountain chart's legends. When showLegend is set, it stacks one formatted value per
 * series under each x position, each with a colored swatch. It always draws a bottom row of series
 * labels with colored dots, laid out from right to left. The chart's swatchRect and spareRect are
 * reused as scratch rectangles, so they hold the last drawn geometry afterwards.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.lanverio.mao.ui2.util.TextCleaner;

final class MountainLegendView extends View {
	
	final MountainChart chart;
	private RectF bounds;

	public MountainLegendView(MountainChart chart, Context context) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		if (this.chart.showLegend) {
			for (int i = 0; i < this.chart.seriesNames.length; i++) {
				for (int j = 0; j < this.chart.series.size(); j++) {
			        long value = this.chart.series.get(j).values[i];
			        
			        String displayValue = TextCleaner.format(value);
			        
			        // Rows are spaced by the larger of text height and swatch size. For example,
			        // labelTextHeight 12, swatchSize 8 and rowSpacing 4 put series 2 at top 12*2+4
			        // = 28.
			        this.chart.swatchRect.top    = Math.max(this.chart.labelTextHeight, this.chart.swatchSize) * j + this.chart.rowSpacing; 
			        // The swatch starts three swatch widths left of the column position, leaving
			        // room for the value text to its right.
			        this.chart.swatchRect.left   = (float) (this.chart.xPositions[i] - (this.chart.swatchSize * 3.0)); 
			        this.chart.swatchRect.bottom = this.chart.swatchRect.top + this.chart.swatchSize;
			        this.chart.swatchRect.right  = this.chart.swatchRect.left + this.chart.swatchSize;
			        
			        canvas.drawRect(this.chart.swatchRect, this.chart.series.get(j).getPaint());
			        // The text baseline lines up with the swatch bottom, 10 px to the right of the
			        // swatch.
			        canvas.drawText(
			        		displayValue, 
			        		this.chart.swatchRect.left + this.chart.swatchSize + 10, 
			        		this.chart.swatchRect.bottom, 
	        		 		this.chart.axisLabelPaint);
				}
			}
		}
		
		// offset holds how far from the right edge the next label must end.
		float offset = 0;
		int j = this.chart.series.size();
        for (int i = 0; i < j; i++) {
    		// Each label is right-aligned to bounds.right minus offset, using its measured layout
    		// width, so legendLayouts needs one entry per series.
    		canvas.drawText(this.chart.series.get(i).label, bounds.right - this.chart.legendLayouts.get(i).getWidth() - offset, bounds.bottom - ((this.chart.axisTextHeight - this.chart.legendGap) / 2), this.chart.legendTextPaint);
    		
    		// The dot is legendGap wide, and its right edge falls half a gap left of where the
    		// label text begins.
    		this.chart.spareRect.left  = (float) (bounds.right - this.chart.legendLayouts.get(i).getWidth() - (this.chart.legendGap * 1.5) - offset);
    		this.chart.spareRect.top   = bounds.bottom - this.chart.legendGap;
    		this.chart.spareRect.right = this.chart.spareRect.left + this.chart.legendGap;
    		this.chart.spareRect.bottom = bounds.bottom;

    		canvas.drawOval(this.chart.spareRect, this.chart.series.get(i).getPaint());
    		
    		// The next entry ends one legendGap left of this dot. Because bounds start at x 0,
    		// width minus that x is its distance from the right edge.
    		offset = bounds.width() - (this.chart.spareRect.left - this.chart.legendGap);
        }
	}

	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		bounds = new RectF(0, 0, width, height);
	}

}
