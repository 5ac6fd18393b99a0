/*
 * Runs subclass message handling on its own work-thread queue, which a separate shared queue
 * watches. Every five minutes RegisterTask arms a 10-second TimeoutTask there and posts CheckTask
 * to the work queue; CheckTask cancels the timeout if it runs in time. Message code
 * Integer.MIN_VALUE is reserved for a self-rescheduling one-second tick that drives onTick; all
 * other codes go to onMessage.
 */
package com.lanverio.app.base;

import android.os.Handler;
import android.os.Message;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

public abstract class WatchdogHandler implements Handler.Callback {

	final String tag = "HandlerBase" + "@" + Integer.toHexString(hashCode());
	private long lastTickMillis;
	private long tickCount;
	public final TaskScheduler messageQueue;
	NamedRunnable registerTask = new RegisterTask(this, "HandlerBase" + ":" + "Register");
	NamedRunnable checkTask = new CheckTask(this, "HandlerBase" + ":" + "Check");
	NamedRunnable timeoutTask = new TimeoutTask(this, "HandlerBase" + ":" + "Timeout");
	final TaskScheduler watchdogQueue;

	public WatchdogHandler(final String threadName, 
			final TaskScheduler watchdogQueue) {

		this.messageQueue = new TaskScheduler(ThreadType.WORK, threadName, this);
		this.watchdogQueue = watchdogQueue;
	}

	protected abstract void onMessage(final Message message);

	public void start() {
		
		this.messageQueue.start();
		
		armWatchdog();
	}

	public void stop3() {

		disarmWatchdog();
		
		setTickTimer(false);
		
		this.messageQueue.stop();
	}

	@Override
	public boolean handleMessage(Message message) {
		
		switch (message.what) {
		case Integer.MIN_VALUE:
			this.tickCount += 1;

			if (AgentConfig.isDebug()) {
				long now = System.currentTimeMillis();
				long dt = now - lastTickMillis;
				// Warns when the measured gap strays more than 500 ms from one second: dt 1600
				// warns, dt 1400 does not.
				if (500 < java.lang.Math.<Long> abs(dt - 1000)) {
					Logger.logWarning("PROJX", this.tag,
							"timer delay " + (dt));
				}
			}

			setTickTimer(true);
			
			long tc = this.tickCount;

			onTick();

			break;
		default:
			onMessage(message);
			break;
		}
		
		return false;
	}
	
	protected void onTick() {

	}

	protected final void setTickTimer(final boolean flag) {

		if (flag) {
			// A tick that is already pending is left alone, so repeated calls never stack timers.
			if (!this.messageQueue.isScheduled(Integer.MIN_VALUE)) {
				if (this.tickCount < 1) {
					this.tickCount = 0;
				}

				this.lastTickMillis = System.currentTimeMillis();
				this.messageQueue.schedule(Integer.MIN_VALUE, 1000);
			}
		} 
		else {
			this.tickCount = 0;
			this.messageQueue.cancel(Integer.MIN_VALUE);
		}
	}

	public final void armWatchdog() {

		// Needs the message queue to be active, so start arms only after launching its thread; a
		// null watchdog queue turns this into a no-op.
		if ((this.watchdogQueue != null)
				&& (this.messageQueue.isActive())) {
			this.watchdogQueue.removeTask(this.timeoutTask);
			this.watchdogQueue.removeTask(this.registerTask);
			// Clears any running cycle first, so re-arming leaves a single registration pending.
			this.messageQueue.removeTask(this.checkTask);
			this.watchdogQueue.postDelayed(this.registerTask,
					300000L);
		}
	}

	public final void disarmWatchdog() {
		if ((this.watchdogQueue != null)
				&& (this.messageQueue.isActive())) {
			this.watchdogQueue.removeTask(this.timeoutTask);
			this.watchdogQueue.removeTask(this.registerTask);
			this.messageQueue.removeTask(this.checkTask);
		}
	}
}
