/*
 * Same pressed-state shading as the cancel button: light gray until ACTION_UP, then white; returns
 * false so the click listener still fires.
 */
package com.lanverio.agent.sdk;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class OkTouchListener implements View.OnTouchListener {

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			v.setBackgroundColor(Color.WHITE);
		else
			v.setBackgroundColor(Color.LTGRAY);
		return false;
	}
}
