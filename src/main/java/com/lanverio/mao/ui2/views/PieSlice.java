/*
 * Holds one pie slice: its label, percent share, start and end angles in degrees, a shader for its
 * wedge, and a gradient color list with evenly spaced stops built by setColors.
 */
package com.lanverio.mao.ui2.views;

import android.graphics.Shader;

public final class PieSlice {
	
	final PieChart chart;
	
	public String label;
	public float percent;
	public float startAngle;
	public float endAngle;
	public Shader shader; 
	
	private int[] colors;
	private float[] positions;

	public PieSlice(PieChart owner) { 
		this.chart = owner; 
	}

	public final float[] getPositions() {
		return positions;
	}

	public final int[] getColors() {
		return colors;
	}

	public final void setColors(int[] colors) {
		// Null or empty input leaves the previous colors and positions unchanged.
		if (colors == null || colors.length == 0) { return; }
		
		switch (colors.length) {
			case 1: {
				// A single color is doubled so the gradient has at least two stops.
				this.colors = new int[]{colors[0], colors[0]};
				break;
			}
			
			default: {
				// The caller's array is stored as given, not copied.
				this.colors = colors;
				break;
			}
		}
		
		this.positions = new float[this.colors.length];
		
		for (int i = 0; i < this.positions.length; i++) { 
			// Stops are spread evenly from 0 to 1; for example, three colors give 0, 0.5 and 1.
			// The length is at least 2 here, so the divisor is never zero.
			this.positions[i] = (float) i / (float) (this.positions.length - 1);			
		}
	}
}
