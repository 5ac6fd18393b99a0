/*
 * Common contract for the overlays: a cached enable check, entry points for their own and other
 * events, and the scheduler their view work runs on.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.TaskScheduler;

public interface Overlay {
	public abstract boolean refreshEnabled();
	public abstract void onEvent(String message);
	public abstract void onOtherEvent(String message);
	public void setScheduler(TaskScheduler scheduler);
}
