/*
 * Draws the pie chart's center layer. First comes an optional filled inner circle in the highlight
 * color. Then it draws either a no-data caption or one label per non-empty slice, placed at the
 * slice's middle angle. Geometry, text size and paints come from the owning PieChart. In single
 * mode, emptiness is judged by the chart's value rather than its total.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lanverio.cleanwifi.R;

final class PieCenterView extends View {

	final PieChart chart;
	private String emptyText;
	private Paint paint;
	
	public PieCenterView(PieChart chart, Context context) {
		super(context);
		this.emptyText = " empty";
		this.chart = chart;
		
		if (!isInEditMode()) {
			this.emptyText = context.getString(R.string.no_data);
		}
		
		// The highlight color is read only once, here, so later changes on the chart do not reach
		// this paint.
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		this.paint.setColor(this.chart.highlightColor);  
		this.paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		
		if (chart.innerRatio > 0) {  
            // innerRatio scales the bounds width to a diameter. For example, width 200 and ratio
            // 0.5 give a radius of 200*0.5*0.5 = 50.
            canvas.drawCircle(this.chart.bounds.centerX(), this.chart.bounds.centerY(), this.chart.bounds.width() * this.chart.innerRatio * 0.5f, paint);
        }  
		
		if (chart.isChartEnabled()) {
			if ((!chart.single && chart.total == 0) || (chart.single && chart.getValue() == 0)) {
				if (chart.isLabelVisible()) { 
					// Angle 0 places the caption right of center, at the same distance used for
					// slice labels, because cos 0 = 1 and sin 0 = 0.
					float offsetX = (float) (Math.cos(0) * 
							((this.chart.bounds.width() - this.chart.radius) / 4.0f + this.chart.radius / 2.0f));  
				    float offsetY = (float) (Math.sin(0) * 
				    		((this.chart.bounds.width() - this.chart.radius) / 4.0f + this.chart.radius / 2.0f));
				    // Half the text size lowers the baseline so the caption sits around the center
				    // line.
				    canvas.drawText(emptyText, offsetX + this.chart.bounds.centerX(), offsetY + this.chart.bounds.centerY() + (this.chart.textSize / 2.0f), this.chart.captionPaint);
				}
			} else {
				for (PieSlice slice : this.chart.slices) {
					// Slices with zero or negative percent get no label.
					if (slice.percent > 0) {									
						// This is the slice's middle angle, converted from degrees to radians. For
						// example, start 0 and end 90 give 45 degrees.
						final double currentAngle = (((slice.endAngle - slice.startAngle) / 2) + slice.startAngle) * Math.PI / 180.0f;
						// Labels sit (width - radius)/4 + radius/2 from the center. For example,
						// width 200 and radius 100 give 25 + 50 = 75 px.
						float offsetX = (float) (Math.cos(currentAngle) * 
								((this.chart.bounds.width() - this.chart.radius) / 4.0f + this.chart.radius / 2.0f));  
						float offsetY = (float) (Math.sin(currentAngle) * 
								((this.chart.bounds.width() - this.chart.radius) / 4.0f + this.chart.radius / 2.0f)); 					
						// A third of the text size lowers the baseline toward the label's visual
						// middle.
						canvas.drawText(slice.label, offsetX + this.chart.bounds.centerX(), offsetY + this.chart.bounds.centerY() + (this.chart.textSize / 3.0f), this.chart.labelPaint);
					}
				}
			}
		}
	}
}
