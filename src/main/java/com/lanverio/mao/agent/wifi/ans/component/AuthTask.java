/*
 * Posted by the session when authentication is missing: it marks the session AUTH, copies that
 * state into the snapshot and reports it through the listener's onError.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class AuthTask extends NamedRunnable {
	final CocoaSession session;
	
	AuthTask(CocoaSession session, String name) {
		super(name);
		this.session = session;
	}
	
	@Override
	protected final void execute() {
		session.setState(DownloadState.AUTH);
		session.info.state = session.state;
		if (session.listener != null) {
			session.listener.onError(session.info);
		}
	}

}
