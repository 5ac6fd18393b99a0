/*
 * Runnable that reports BUFFER_UPDATED for its player and then calls startPositionTracking. Any
 * throwable is logged, so a failure never escapes to the looper.
 */
package com.lanverio.agent.sdk;

final class BufferUpdateTask implements Runnable {
	final AgentMediaPlayer owner;

	BufferUpdateTask(AgentMediaPlayer player) {
		owner = player;
	}

	@Override
	public final void run() {
		try {
			AgentMediaPlayer.notifyStateFor(owner, Types.AgentPlayerState.BUFFER_UPDATED);
			owner.startPositionTracking();
		} catch (Throwable t) {
			AgentLogger.logErrorStack(t);
		}
	}
}
