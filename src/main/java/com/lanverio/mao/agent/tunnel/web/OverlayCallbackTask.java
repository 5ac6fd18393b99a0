/*
 * Task posted by WebManager.onEvent that, when run from the manager's message queue, passes the
 * overlay callback's integer to the proxy controller's setMode.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.app.base.NamedRunnable;

/*
 * Forwards an overlay callback message to the proxy controller.
 */
final class OverlayCallbackTask extends NamedRunnable {
	final WebManager owner;
	final AgentContext callback;

	OverlayCallbackTask(WebManager manager, AgentContext cb) {
		super();
		owner = manager;
		callback = cb;
	}

	@Override
	protected final void execute() {
		// The call is skipped when the event has no message, so the -1 default is never passed on.
		if (owner.webConnector != null && callback.hasValue(DataKey.X_OVERLAY_CALLBACK_MESSAGE)) {
			owner.webConnector.setMode(callback.getInt(DataKey.X_OVERLAY_CALLBACK_MESSAGE, -1));
		}
	}
}
