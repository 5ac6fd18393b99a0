/*
 * Queued task that calls AirPlayerVideoView.onRelease with its view and the time the release was
 * posted.
 */
package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

final class ReleaseTask extends NamedRunnable {
	final AirPlayerVideoView player;
	final long profileBase;
	ReleaseTask(AirPlayerVideoView player, final String tag, final long profileBase) {
		super(tag);
		this.player=player;
		this.profileBase=profileBase;
	}
	@Override
	public final void execute() {
		AirPlayerVideoView.onRelease(player, profileBase);
	}
}
