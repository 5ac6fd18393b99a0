/*
 * Posted after a download finishes: it sets the session COMPLETED, copies that state into the
 * snapshot and hands the snapshot to the listener's onDisconnected.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class CompleteTask extends NamedRunnable {
	final CocoaSession session;
	
	CompleteTask(CocoaSession session, String name) {
		super(name);
		this.session = session;
	}
	
	@Override
	protected final void execute() {
		// 상태를 업데이트하고,
		session.setState(DownloadState.COMPLETED);
		session.info.state = session.state;
		if (session.listener != null) {
			session.listener.onDisconnected(session.info);
		}
	}
}
