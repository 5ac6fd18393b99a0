/*
 * Draws a horizontal progress bar: a background rectangle, an optional outline in strokeColor, and
 * a filled part whose width is progress / max of the bar, painted with a horizontal gradient.
 * Sizes and the filled rectangle are computed in onSizeChanged, and onDraw only paints them.
 */
package com.lanverio.mao.ui2.views;

import static android.graphics.Paint.Style.FILL;
import static android.graphics.Paint.Style.STROKE;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lanverio.cleanwifi.StyleableIds;

public class ProgressView extends View{
	/**
	 * Area inside the padding; progressBounds starts as a copy of it and is then shortened.
	 */
	private RectF barBounds;

	private Paint fillPaint;

	private Paint barPaint;

	private int[] gradientColors;

	private float progress;

	private int fillColor;

	private int strokeColor;

	private float max;
	private boolean rounded;
	private float radius;
	private RectF progressBounds;

	/**
	 * Set to -1 in the constructor and not read by the code shown.
	 */
	private final int fixedValue;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fixedValue = -1;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, 0, 0);
		try {
			max           = a.getFloat   (3, 100);
			progress      = a.getFloat   (4, 50);
			fillColor     = a.getColor   (8, Color.WHITE);
			strokeColor   = a.getColor   (9, Color.WHITE);
		} finally {
			a.recycle();
		}

		barBounds = new RectF();
		radius = 0.0f;
		rounded = false;
		gradientColors = new int[]{0xFFFFF99A, 0xFF51DE62};

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(FILL);
		fillPaint.setColor(fillColor);

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(FILL);
		barPaint.setColor(gradientColors[0]);

		progressBounds = new RectF();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas){
		// Two or more colours give a gradient spanning the bar width; a single colour is drawn
		// solid.
		if (gradientColors.length > 1){
			LinearGradient g = new LinearGradient(0, 0, barBounds.width(), 0,
			                gradientColors,
			                null,
			                Shader.TileMode.CLAMP);
			barPaint.setShader(g);
			}
		else {
			barPaint.setShader(null);
			barPaint.setColor(gradientColors[0]);
			}

		// fillPaint is reused for the outline, so style and colour are reset here because the
		// previous frame may have left it as STROKE.
		fillPaint.setStyle(FILL);
		fillPaint.setColor(fillColor);
		if (radius > 0){
			canvas.drawRoundRect(barBounds, radius, radius, fillPaint);
			}
		else {
			canvas.drawRect(barBounds, fillPaint);
			}
		if (strokeColor != Color.TRANSPARENT){
			fillPaint.setStyle(STROKE);
			fillPaint.setColor(strokeColor);
			if (radius > 0){
				canvas.drawRoundRect(barBounds, radius, radius, fillPaint);
				}
			else {
				canvas.drawRect(barBounds, fillPaint);
				}
			}
		// Drawn last so that the progress covers the background and outline.
		if (radius > 0){
			canvas.drawRoundRect(progressBounds, radius, radius, barPaint);
			}
		else {
			canvas.drawRect(progressBounds, barPaint);
			}

		super.onDraw(canvas);
	}


	private int				width;
	private int				height;

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int pl = getPaddingLeft() + getPaddingRight();//left and right
		int pt = getPaddingTop() + getPaddingBottom();//top and bottom

		int barWidth = pl + getSuggestedMinimumWidth();
		int barHeight = pt;

		// Both dimensions take at least the full size the spec offers, in any mode, with padding
		// and the minimum width as a floor.
		width = Math.max(barWidth, MeasureSpec.getSize(widthMeasureSpec));
		height = Math.max(barHeight, MeasureSpec.getSize(heightMeasureSpec));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;

		float pl = getPaddingLeft() + getPaddingRight();//left and right
		float pt = getPaddingTop() + getPaddingBottom();//Top and bottom

		barBounds = new RectF(0, 0, w - pl, h - pt);
		barBounds.offsetTo(getPaddingLeft(), getPaddingTop());

		progressBounds = new RectF(barBounds);
		// Width share of progress: a 200 px bar at progress 50 of max 100 ends 100 px after the
		// bar's left edge.
		progressBounds.right = barBounds.left + barBounds.width() * progress / max;

		if(rounded){
			// Half the bar height as corner radius gives fully rounded ends.
			radius = barBounds.height() / 2f;
		}
		invalidate(0, 0, width, height);
	}

}
