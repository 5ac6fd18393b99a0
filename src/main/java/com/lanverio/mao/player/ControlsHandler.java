package com.lanverio.mao.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of PlaybackControls2; forwards each message to the controls.
 */
final class ControlsHandler extends Handler {
	/**
	 * Held weakly so queued messages do not keep the controls alive.
	 */
	private final WeakReference<PlaybackControls2> owner;

	ControlsHandler(PlaybackControls2 controls) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<PlaybackControls2>(controls);
	}

	@Override
	public final void handleMessage(Message message) {
		PlaybackControls2 controls = owner.get();
		// Messages that arrive after the controls were collected are dropped.
		if (controls == null) {
			return;
		}
		controls.handleMessage(message);
	}
}
