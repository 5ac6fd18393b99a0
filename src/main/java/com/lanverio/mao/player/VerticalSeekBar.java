/*
 * A vertical seek bar built on APVerticalSeekBar with the platform seek-bar style; each progress
 * update goes to the base first, and currentProgress is then called whenever a change listener is
 * set.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends APVerticalSeekBar 
{
	private PlayerEventListener changeListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) 
	{
		// Defaults to the theme's seekBarStyle, as the platform SeekBar does.
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	@Override
	final void onPressStart() {
		if (changeListener!=null) {
			PlayerEventListener listener=changeListener;
		}
	}
	@Override
	final void onPressEnd() {
		if (changeListener!=null) {
			PlayerEventListener listener=changeListener;
		}
	}
    @Override
	final void onProgressUpdate(float progress, boolean fromUser) {
    	super.onProgressUpdate(progress, fromUser);
		if (changeListener!=null) {
			PlayerEventListener listener=changeListener;
			currentProgress();
		}
	}
}
