package com.lanverio.cleanwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hosts a SpinnerDrawable and runs it only while the view is visible.
 */
public class MaterialProgressBar extends View {

	private SpinnerDrawable drawable;

	public MaterialProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		drawable = new SpinnerDrawable(Color.parseColor("#333956"));
		// The callback lets the drawable's invalidateSelf redraw this view; verifyDrawable must
		// also accept it, or those invalidations are ignored.
		drawable.setCallback(this);
		if (getVisibility() == View.VISIBLE) {
			drawable.start();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawable.draw(canvas);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// This can run from the super constructor before the drawable field is assigned.
		if (drawable != null) {
			if (visibility == View.VISIBLE) {
				drawable.start();
			} else {
				drawable.stop();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE) {
			drawable.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		drawable.stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawable.setBounds(0, 0, w, h);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == drawable || super.verifyDrawable(who);
	}
}
