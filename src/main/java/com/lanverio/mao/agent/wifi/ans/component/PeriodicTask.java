/*
 * Runs once a second while the session is not IDLE. It turns the bytes read since the last run
 * into a speed, sends the snapshot to the listener's onConnected and reposts itself, and it stops
 * rescheduling once the state is IDLE.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.NamedRunnable;

final class PeriodicTask extends NamedRunnable {
	final CocoaSession session;
	
	PeriodicTask(CocoaSession session, String name) {
		super(name);
		this.session = session;
	}
	
	@Override
	protected final void execute() {
		if (session.getState() != DownloadState.IDLE) {
			long now = System.currentTimeMillis();
			long duration = now - session.info.bytesTotal;
			// bytesDone*8/(ms*1000) gives Mbit/s: 125,000 bytes over 1000 ms gives
			// 1,000,000/1,000,000 = 1.0.
			session.info.speed = session.info.bytesDone * 8.0 / (duration * 1000.0);
			if (AgentConfig.isDebug()) {
				AgentLog.logDebug("PROJX", session.logTag, "periodic " + 
						String.format("%3.3f", session.info.speed) + "/" +
						session.info.bytesDone + "/" + duration);
			}
			session.info.bytesDone = 0;
			session.info.bytesTotal = now;
			session.info.state = session.state;
			if (session.listener != null) {
				session.info.count += 1;
				session.listener.onConnected(session.info);
			}
			session.scheduler.postDelayed(session.periodicTask, 1000);
		}
	}
}
