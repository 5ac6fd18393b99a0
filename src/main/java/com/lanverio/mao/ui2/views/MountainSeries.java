/*
 * Holds one series of a mountain chart: a label, a suffix, one long value per column, and the fill
 * paint used for its area, swatch and legend dot. The chart's views read values and paint from it
 * by index.
 */
package com.lanverio.mao.ui2.views;

import android.graphics.Paint;

public final class MountainSeries {
					
	final MountainChart chart;
	
	public String label;
	public String suffix;

	long[] values;
	private Paint  paint;

	public MountainSeries(MountainChart owner) {
		this.chart = owner;
		this.suffix = "";
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public final Paint getPaint() {
		return this.paint;
	}
	
	public final void setColor(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public final float getValue(int index) {
		// A missing array or an out-of-range index reads as 0. The long is widened to float, which
		// can round very large values.
		return (values == null || index < 0 || index >= values.length) ? 0 : values[index];
	}
	
	public final void setValues(long[] values) {
		// The array reference is stored as given, so later changes to the caller's array show up
		// here.
		this.values = values;
	}
}
