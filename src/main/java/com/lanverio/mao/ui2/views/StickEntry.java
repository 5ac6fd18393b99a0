/*
 * Holds one bar of a StickChart: its label, value, color and the rectangle StickChartView draws.
 */
package com.lanverio.mao.ui2.views;

import android.graphics.RectF;

public final class StickEntry {
		
	final StickChart chart;
	
	public String label;
	public float value;
	public int color;
	public RectF bounds;
	
	public StickEntry(StickChart chart) {
		this.chart = chart;
	}
}
