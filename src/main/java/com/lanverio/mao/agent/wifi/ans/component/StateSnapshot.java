/*
 * Mutable record of one download or check run, passed to TaskListener callbacks; toString prints
 * trigger, count, state, both speeds to two decimals and elapsed time.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public final class StateSnapshot {
	/**
	 * Clears only the timing, speed and progress counters, so url, state, bytesTotal, errors,
	 * retries and triggers survive a reset.
	 */
	public final void reset() {
		firstTime = -1;
		endTime = -1;
		speed = -1;
		averageSpeed = -1;
		bytesDone = 0;
		elapsedTime = 0;
		count = 0;
		connected = false;
	}

	public StateSnapshot() {
		super();
		reset();
	}

	public String url = "", message = "";
	public long bytesDone, bytesTotal, elapsedTime;
	public DownloadState state = DownloadState.IDLE;
	public int errorCode, retryCount, count, pageCount;
	public double speed, averageSpeed;
	public long lastTime, firstTime, endTime, startTime;
	public boolean connected;
	public CheckTrigger trigger, previousTrigger;

	@Override
	public final String toString() {
		return trigger + " " + count + " " +
				state + " " + String.format("%.2f", speed) + " " +
				String.format("%.2f", averageSpeed) + " " + elapsedTime;
	}
}
