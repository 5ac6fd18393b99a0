/*
 * Thread base that runs doWork once under a catch-all which reports any Throwable under the thread
 * name, suffixed with the thread id; isRunning exposes a cooperative stop flag.
 */
package com.lanverio.app.base;

import com.lanverio.mao.log.DebugReporter;

public abstract class WorkerThread extends Thread {
	
	private volatile boolean stopRequested = false;

	public WorkerThread(final String name) {
		super(name);
		
		setName(name + "-" + getId());
	}
	
	public void requestStop() {
		this.stopRequested = true;
	}

	protected final boolean isRunning() {
		return !this.stopRequested;
	}

	@Override
	public void run() {
		
		try {
			doWork();
		} catch (Throwable e) {
			DebugReporter.reportError(getName(), e, 1020000000L);
		}
	}

	protected abstract void doWork();
}
