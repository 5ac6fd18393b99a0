/*
 * Shows the volume as a number in one child text view, centred in a square ViewGroup and faded by
 * level. Text size and colour come from the theme's styled attributes, falling back to the paint's
 * own size when none is set. setVolume updates the text and alpha together.
 */
package com.lanverio.mao.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanverio.cleanwifi.StyleableIds;

public class AirPlayerVolumeView extends ViewGroup 
{
	
	/**
	 * The color of the text.
	 */
	private int textColor;

	/**
	 * The size of the text.
	 */
	float textSize; 

	private TextPaint textPaint;

	/**
	 * The area the value view is laid out in, inside the padding.
	 */
	private RectF bounds;

	private int textHeight;
	
	private AirVolumeTextView valueView;
	
	/**
	 * Starting at 100 of 100, the view first shows "100" at the strongest alpha.
	 */
	private int maxVolume=100;
	private int volume=100;

	public AirPlayerVolumeView(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, StyleableIds.AU2Chart, 0, 0);
		try{
			textSize = a.getDimension(14, 0);
			textColor = a.getColor(13, -6908266);
		}finally{
			a.recycle();
		}
		bounds = new RectF();

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// A size of 0 means the attribute was absent, so the paint keeps its default and textSize
		// records that value.
		if (textSize == 0) {
			textSize = textPaint.getTextSize();
		} else {
			textPaint.setTextSize(textSize);
		}
		valueView=new AirVolumeTextView(this, getContext());
		valueView.setTextPaint(textPaint);
		addView(valueView);
		updateValueView();
	}

	/**
	 * The child is placed in onSizeChanged instead.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		 // The height of one line of "A" sets the smallest height that fits the text.
		 textHeight=(new StaticLayout("A", textPaint,
				(int) Math.ceil(Layout.getDesiredWidth("A", textPaint)),
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true)).getHeight();
		final int chartWidth=Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));
		final int chartHeight=Math.max(getPaddingBottom() + getPaddingTop() + textHeight, MeasureSpec.getSize(heightMeasureSpec));
		// Kept square at the smaller side: a 300x200 spec gives 200x200.
		final int d=Math.min(chartWidth, chartHeight);
		setMeasuredDimension(d, d);
	}

	/**
	 * Recompute the bounds and lay out the value view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		final float xpad = (float)(getPaddingLeft() + getPaddingRight());
		final float ypad = (float)(getPaddingTop() + getPaddingBottom());

		final float ww = (float)w - xpad;
		final float hh = (float)h - ypad;

		bounds = new RectF(0.0f, 0.0f, ww, hh);
		bounds.offsetTo(getPaddingLeft(), getPaddingTop());
		// Insets by an eighth of the width on every side; a 200x200 view without padding puts the
		// child at 25,25 to 175,175.
		valueView.layout((int)(bounds.left+bounds.width()/8f), (int)(bounds.top+bounds.width()/8f), (int)(bounds.right-bounds.width()/8f), (int)(bounds.bottom-bounds.width()/8f));
		updateValueView();
	}

	/**
	 * volume from 0 to maxVolume; maxVolume must not be 0.
	 */
	public final void setVolume(int volume, int maxVolume)
	{
		this.volume=volume;
		this.maxVolume=maxVolume;
		updateValueView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateValueView() {
		valueView.setText(String.valueOf(volume));
		// Integer maths: 100 of 100 gives 178, 0 gives 50, and 7 of 15 gives 50+896/15 = 109.
		valueView.setAlpha(50+(128*(volume)/maxVolume));
		valueView.invalidate();
	}
}
