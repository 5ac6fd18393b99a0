/*
 * Draws the pie disc (background fill, outline and one wedge per slice) and rotates it around a
 * pivot. On API 11 and up, rotation and pivot go to the View's own properties. Below that, they
 * are stored and applied to the canvas matrix in onDraw. Layer-type switches are delegated to
 * PieChart helpers.
 */
package com.lanverio.mao.ui2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

final class PieRotationView extends View {
	
	final PieChart chart;

	/**
	 * The stored angle and pivot are only used by the pre-API-11 drawing path.
	 */
	private float rotation;
	private Matrix matrix;  
	private PointF pivot;
	private RectF bounds;
	
	public PieRotationView(PieChart chart, Context context) {
		super(context);
		this.rotation = 0;
		this.matrix	  = new Matrix();
		this.pivot    = new PointF();
		// Empty until onSizeChanged, so nothing shows before the first size change.
		this.bounds	  = new RectF();
		this.chart = chart;
	}

	public final void refreshIfNeeded() {
		// The hardware layer is only turned on when the chart reports it is inverted.
		if (this.chart.isInverted()) {
			PieChart.enableHardwareLayer(this);  
		}
	}
	
	public final void finishAnimation() {
		PieChart.enableSoftwareLayer(this);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// before API 11 the rotation is applied to the canvas by hand
		if (Build.VERSION.SDK_INT < 11) {
			// The rotation about the pivot is prepended to the existing canvas matrix, so the
			// parent's translation still applies.
			matrix.set(canvas.getMatrix());  
			matrix.preRotate(this.rotation, pivot.x, pivot.y);  
			canvas.setMatrix(matrix);  
		}  
		
		canvas.drawOval(bounds, this.chart.fillPaint);
		canvas.drawOval(bounds, this.chart.strokePaint);
		
		// Slices are drawn only for a positive total; an empty pie still shows its fill and
		// outline.
		if (this.chart.total > 0) {
			for (PieSlice slice : this.chart.slices) {
				// One shared arc paint takes each slice's shader in turn.
				this.chart.arcPaint.setShader(slice.shader);
				// The sweep is end minus start in degrees. useCenter true draws filled wedges
				// rather than bare arcs.
				canvas.drawArc(bounds, slice.startAngle, slice.endAngle - slice.startAngle, true, this.chart.arcPaint);
			}
		}  
	}

	@Override
	protected final void onSizeChanged(int width, int height, int wOld, int hOld) {
		bounds = new RectF(0, 0, width, height);
	}

	@SuppressLint("NewApi")
	public final void setRotationAngle(float rotationAngle) {		
		rotation = rotationAngle;
		
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and up, the View property rotates the whole view, so onDraw skips the
			// manual matrix.
			setRotation(rotationAngle);
		} else {
            // Below API 11, the new angle only shows after a redraw.
            invalidate();
        }
	}

	@SuppressLint("NewApi")
	public final void setPivot(float pivotX, float pivotY) {
		pivot.x=pivotX;
        pivot.y=pivotY;

        if (Build.VERSION.SDK_INT>=11) {
        	 setPivotX(pivotX);
             setPivotY(pivotY);
        } else {
        	invalidate();
        }
	}
}
