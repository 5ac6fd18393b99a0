/*
 * Runnable that dispatches BUFFER_UPDATED for the video view, then asks the view to schedule the
 * next buffer update.
 */
package com.lanverio.agent.sdk;

final class VideoBufferUpdateTask implements Runnable {
	final AgentVideoView videoView;

	VideoBufferUpdateTask(AgentVideoView view) {
		videoView = view;
	}

	@Override
	public final void run() {
		try {
			videoView.dispatch3rdPartyState(Types.AgentPlayerState.BUFFER_UPDATED);
			videoView.scheduleBufferUpdate();
		} catch (Throwable t) {
			AgentLogger.logErrorStack(t);
		}
	}
}
