package com.lanverio.cleanwifi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StyleableIds;

public class ProgressView extends ImageView {

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ProgressView);
		// Index 0 is the step count (default 12) and index 1 is the duration in ms (default 1000).
		int steps = a.getInt(0, 12);
		int duration = a.getInt(1, 1000);

		// Both values are already read into locals, so the array can go back to the pool.
		a.recycle();

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
		anim.setDuration(duration);
		// The animation advances in 'steps' discrete jumps instead of smoothly.
		anim.setInterpolator(new ProgressInterpolator(this, steps));
		startAnimation(anim);
	}
}
