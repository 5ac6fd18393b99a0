package com.lanverio.cleanwifi.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the progress dialog when a touch on the ANS box is released over it, that is when the
 * touch becomes a toggle. The event is not consumed, so the box still toggles itself.
 */
final class PressTouchListener implements View.OnTouchListener {
	final HomeFragment home;

	PressTouchListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && v.isEnabled()
				&& event.getX() >= 0 && event.getX() < v.getWidth()
				&& event.getY() >= 0 && event.getY() < v.getHeight()) {
			home.showProgress();
		}
		return false;
	}
}
