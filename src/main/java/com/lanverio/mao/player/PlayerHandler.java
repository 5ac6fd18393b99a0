/*
 * Delivers messages on the main looper to a PlaybackControls held only weakly, so queued messages
 * do not keep it reachable. Messages arriving after it has been collected are silently dropped.
 */
package com.lanverio.mao.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PlayerHandler extends Handler {
	private WeakReference owner;

	PlayerHandler(PlaybackControls controls) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference(controls);
	}
	
	public final void handleMessage(Message paramMessage) {
		PlaybackControls localPlaybackControls = (PlaybackControls)this.owner.get();
		if (localPlaybackControls == null) {
			return;
		}
		localPlaybackControls.handleMessage(paramMessage);
	}
}
