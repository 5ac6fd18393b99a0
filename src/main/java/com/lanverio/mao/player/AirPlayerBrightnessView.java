/*
 * Draws a square brightness indicator from three stacked children: a ray icon filling the area, a
 * thumb inset by an eighth of the width, and a numeric label inset by a quarter. The value sets
 * the rays' alpha, the thumb's alpha and scale, and the label's text. Text size and color come
 * from styled attributes, with fallbacks.
 */
package com.lanverio.mao.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanverio.cleanwifi.StyleableIds;

public class AirPlayerBrightnessView extends ViewGroup {
	int maxValue = 100;
	int value = 100;

	private BrightnessRayView iconView;
	private BrightnessThumbView barView;
	private BrightnessTextView labelView;

	private RectF bounds = new RectF();
	private TextPaint textPaint;

	private int textHeight;
	private int textColor;
	float textSize;

	public AirPlayerBrightnessView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, 0, 0);
		try {
			// A default of 0 means no size was styled, and the constructor then keeps the paint's
			// own text size.
			textSize = typedArray.getDimension(14, 0);
			textColor = typedArray.getColor(13, 0xff969696);
		} finally {
			typedArray.recycle();
		}

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);

		if (textSize == 0) {
			textSize = textPaint.getTextSize();
		} else {
			textPaint.setTextSize(textSize);
		}

		iconView = new BrightnessRayView(this, getContext());
		addView(iconView);

		barView = new BrightnessThumbView(this, getContext());
		addView(barView);

		labelView = new BrightnessTextView(this, getContext());
		labelView.setTextPaint(textPaint);
		addView(labelView);

		updateDisplay();
	}

	/**
	 * Children are positioned in onSizeChanged instead, so there is nothing to do here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height of a one-line layout of "A" sets the minimum text height. Each side takes the
		// larger of its minimum and the spec size, and the view then becomes a square of the
		// smaller side. For example, 300x200 becomes 200x200.
		textHeight = new StaticLayout("A", textPaint, (int) Math.ceil(Layout.getDesiredWidth("A", textPaint)), Layout.Alignment.ALIGN_CENTER,
				1.0F, 0, true).getHeight();
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();

		int width = Math.max(horizontalPadding + getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));
		int height = Math.max(verticalPadding + textHeight, MeasureSpec.getSize(heightMeasureSpec));

		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float horizontalPadding = getPaddingLeft() + getPaddingRight();
		float verticalPadding = getPaddingTop() + getPaddingBottom();

		bounds = new RectF(0, 0, w - horizontalPadding, h - verticalPadding);
		bounds.offsetTo(getPaddingLeft(), getPaddingTop());

		iconView.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		// Both insets use the width, so the square bounds give centred squares. With 200px bounds
		// the thumb spans 25..175 and the label spans 50..150.
		barView.layout((int) (bounds.left + bounds.width() / 8), (int) (bounds.top + bounds.width() / 8), (int) (bounds.right - bounds.width() / 8),
				(int) (bounds.bottom - bounds.width() / 8));
		labelView.layout((int) (bounds.left + bounds.width() / 4), (int) (bounds.top + bounds.width() / 4), (int) (bounds.right - bounds.width() / 4),
				(int) (bounds.bottom - bounds.width() / 4));
		updateDisplay();
	}

	/**
	 * value from 0 to maxValue; maxValue must be positive.
	 */
	public final void setValue(int value, int maxValue) {
		this.value = value;
		this.maxValue = maxValue;
		updateDisplay();
	}

	@TargetApi(11)
	private void updateDisplay() {
		iconView.setRayAlpha(Math.max(value, 50));
		labelView.setText(String.valueOf(value));
		barView.setAlpha(value / 2);
		barView.setScale(0.5F + (float) value / maxValue / 2);
		
		iconView.invalidate();
		labelView.invalidate();
		barView.invalidate();
	}
}
