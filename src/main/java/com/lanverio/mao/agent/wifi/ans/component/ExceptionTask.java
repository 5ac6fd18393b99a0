/*
 * Posted by reportException. For a cellular-triggered check the listener gets onStateUpdated with
 * false, and for every other trigger it gets onCompleted with the snapshot.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class ExceptionTask extends NamedRunnable {
	final CocoaSession session;
	
	ExceptionTask(CocoaSession session, String name) {
		super(name);
		this.session = session;
	}
	
	@Override
	protected final void execute() {
		if (session.listener != null) { // 3G는 다른 채널로 처리
			if (session.info.trigger != CheckTrigger.CHECK_CELLULAR) {
				session.listener.onCompleted(session.info);
			} else {
				session.listener.onStateUpdated(session.info,false);
			}
		}
	}
}
