/*
 * Measures network bytes for this process and for the device from Android TrafficStats counters,
 * splitting traffic into mobile and wifi, where wifi is total minus mobile. reset() records
 * baseline readings and zeroes the running totals. Each sample() reads the counters again, adds
 * the growth since the previous reading to the totals, and then makes the current readings the new
 * baseline. Failures reading mobile rx are tracked in static fields and reported once when the
 * counter works again.
 */
package com.lanverio.mao.device;

import android.net.TrafficStats;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

public final class TrafficMonitor {
	
	private int uid;

	/**
	 * Counter values from the last reset or sample. A wifi value of -1 means the mobile counter
	 * was unavailable, and such entries yield no delta.
	 */
	private volatile long prevUidRx;
	private volatile long prevUidTx;
	private volatile long curMobileRx;
	private volatile long curMobileTx;
	private volatile long curWifiRx;
	private volatile long curWifiTx;
	private volatile long curUidRx;
	private volatile long curUidTx;
	
	private volatile long mobileRxTotal;
	private volatile long mobileTxTotal;
	private volatile long wifiRxTotal;
	private volatile long wifiTxTotal;
	private volatile long uidRxTotal;
	private volatile long uidTxTotal;

	private volatile long wifiRxDelta;
	private volatile long wifiTxDelta;

	private volatile long prevMobileRx;
	private volatile long prevMobileTx;
	private volatile long prevWifiRx;
	private volatile long prevWifiTx;

	private volatile long mobileRxDelta;
	private volatile long mobileTxDelta;

	private volatile long uidRxDelta;
	private volatile long uidTxDelta;
	private volatile long lastWifiRx;
	private volatile long lastMobileRx;

	private long startTime;
	private long lastSampleTime;
	/**
	 * Milliseconds between the two latest calls of sample(), or between reset() and the first
	 * sample.
	 */
	private long interval;

	private volatile long allRxTotal;
	private volatile long allTxTotal;

	private long elapsed;

	
	public final long getInterval() {
		return interval;
	}

	public TrafficMonitor() {
		this(android.os.Process.myUid());
	}

	private TrafficMonitor(int uid) {
		this.uid = uid;
		Logger.logDebug("PROJX", "TrafficStats", "uid: "+uid);
		// Baseline readings must exist before the first sample() so that its deltas cover only the
		// time since construction.
		reset();
	}
	
	private static long readTotalRx() {
		long v = TrafficStats.getTotalRxBytes();
		if (v == TrafficStats.UNSUPPORTED) {
			Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getTotalRxBytes");
		}
		return v;
	}
	
	private static long readMobileRx() {
		long v;
		try {
			v = TrafficStats.getMobileRxBytes();
			if (v == TrafficStats.UNSUPPORTED) {
				Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getMobileRxBytes");
			}
			// With no earlier failure the reading is returned directly; otherwise control falls
			// through to the recovery report.
			if (failureCount <= 0) {
				return v;
			}
		} catch (Exception e) {
			try {
				// Only the time, cause and states of the first failure are kept; later failures
				// just raise the count.
				failureCount++;
				if (failureSince == 0) {
					failureSince = System.currentTimeMillis();
				}
				if (failureCause == null) {
					failureCause = new Exception(e);
				}
				if (failureAnsState == null) {
					failureAnsState = AgentLog.describeState();
				}
				if (failureCellState == null) {
					failureCellState = DeviceInfo.getNetworkStatusSummary();
				}
			} catch (Exception ignore) {
			}
			return TrafficStats.UNSUPPORTED;
		}
		
		// the counter works again after earlier failures: report it once
		try {
			if (reportCount < 0) {
				// A value of -1 means the persisted count has not been loaded yet; it is read once
				// from preferences, defaulting to 0.
				reportCount = AppPreferences.getInt2(AgentConfig.getAppContext(), "TS101010", 0);
			}
			// The report goes out only while the stored count is 0, and the count is saved before
			// sending, so the report is sent at most once while that preference holds. After that,
			// the failure fields are no longer cleared.
			if (reportCount <= 0) {
				reportCount++;
				AppPreferences.putInt(AgentConfig.getAppContext(), "TS101010", reportCount);
				String message = ":getMobileRxBytes"
						+ " recovered=" + reportCount
						+ "\ncount=" + failureCount
				+ "\nsince= " + DateUtil.formatDate(failureSince, "yyyy-MM-dd kk:mm:ss")
				+ "\nans=" + failureAnsState
			    + "\ncell=" + failureCellState
		        + "\nexception=" + failureCause;
				DebugReporter.report("TrafficStats" + message);
				failureCount = 0;
				failureSince = 0;
				failureCause = null;
				failureAnsState = null;
				failureCellState = null;
			}
		} catch (Exception ignore) {
		}
		
		return v;
	}
	/**
	 * These fields are static, so every TrafficMonitor instance shares the same failure tracking.
	 */
	public static volatile int failureCount = 0;
	public static volatile long failureSince = 0;
	public static volatile Exception failureCause = null;
	public static volatile int reportCount = -1;
	public static volatile String failureAnsState = null;
	public static volatile String failureCellState = null;
	
	private static long readUidRx(int uid) {
		long v = TrafficStats.getUidRxBytes(uid);
		if (v == TrafficStats.UNSUPPORTED) {
			Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getUidRxBytes");
		}
		return v;
	}
	
	private static long readTotalTx() {
		long v = TrafficStats.getTotalTxBytes();
		if (v == TrafficStats.UNSUPPORTED) {
			Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getTotalTxBytes");
		}
		return v;
	}
	
	private static long readMobileTx() {
		long v;
		try {
			v = TrafficStats.getMobileTxBytes();
			if (v == TrafficStats.UNSUPPORTED) {
				Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getMobileTxBytes");
			}
		} catch (Exception e) {
			// Unlike readMobileRx, a failure here records nothing and simply yields UNSUPPORTED.
			v = TrafficStats.UNSUPPORTED;
		}

		return v;
	}
	
	private static long readUidTx(int uid) {
		long v = TrafficStats.getUidTxBytes(uid);
		if (v == TrafficStats.UNSUPPORTED) {
			Logger.logError("PROJX", "TrafficStats", "UNSUPPORTED getUidTxBytes");
		}
		return v;
	}

	public synchronized final void reset() {
		try {
			long tr = readTotalRx();
			long tt = readTotalTx();

			prevUidRx = readUidRx(uid);
			prevUidTx = readUidTx(uid);
			int apiLevel = android.os.Build.VERSION.SDK_INT;
			// On API levels above 17, uid rx is reduced by uid tx and total rx by total tx, and
			// total tx is set to 0. sample() applies the same adjustment, so its readings compare
			// with this baseline. For example, total rx 1000 and total tx 300 leave tr at 700.
			if (17 < apiLevel) {
				prevUidRx -= prevUidTx;
				tr -= tt;
				tt = 0;
			}
			prevMobileRx = readMobileRx();
			// A negative mobile reading leaves wifi unknown, so it is marked -1.
			if (prevMobileRx < 0) {
				prevWifiRx = -1;
			} else {
				prevWifiRx = tr - prevMobileRx;
			}
			prevMobileTx = readMobileTx();
			if (prevMobileTx < 0) {
				prevWifiTx = -1;
			} else {
				prevWifiTx = tt - prevMobileTx;
			}

			mobileRxTotal = 0;
			mobileTxTotal = 0;
			wifiRxTotal = 0;
			wifiTxTotal = 0;
			uidRxTotal = 0;
			uidTxTotal = 0;

			allRxTotal = 0;
			allTxTotal = 0;

			startTime = System.currentTimeMillis();
			lastSampleTime = startTime;
			elapsed = 0;
	
			if (speedSampler != null) speedSampler = null;
			speedSampler = new SpeedSampler(this);
		}
		catch (Throwable ignore) {
			// Cannot Reset Net Counter
		}
	}
	
	/**
	 * Reports a counter restart when either rx total minus mobile rx or mobile rx has fallen since
	 * the previous call, but only on API 21 and up. For example, lastMobileRx 500 and m 200 give
	 * deltaSent -300, so the method returns true. The last values are stored either way.
	 */
	private synchronized boolean checkCounterReset(long r, long m) {
		long deltaRcvd = (r - m - lastWifiRx);
		long deltaSent = (m - lastMobileRx);
		
		boolean resetOccurred;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			resetOccurred = deltaRcvd < 0 || deltaSent < 0;
		} else {
			resetOccurred = false;
		}
		
		lastMobileRx = m;
		lastWifiRx = r - m;
	
		return resetOccurred;
	}

	private SpeedSampler speedSampler;
	
	public synchronized final void sample() {
		try {
		long closingTime = System.currentTimeMillis();
		interval = closingTime - lastSampleTime;
		lastSampleTime = closingTime;

		elapsed += interval;

		long tr = readTotalRx();
		long tt = readTotalTx();
		curUidRx = readUidRx(uid);
		curUidTx = readUidTx(uid);
		if (17 < android.os.Build.VERSION.SDK_INT) {
			curUidRx -= curUidTx;
			tr -= tt;
			tt = 0;
		}
		curMobileRx = readMobileRx();
		if (curMobileRx < 0) {
			curWifiRx = -1;
		} else {
			curWifiRx = tr - curMobileRx;
		}
		curMobileTx = readMobileTx();
		if (curMobileTx < 0) {
			curWifiTx = -1;
		} else {
			curWifiTx = tt - curMobileTx;
		}
		
		// After a detected restart the totals stay unchanged and the delta fields keep their
		// previous values. The baselines below still advance, so the next sample measures from the
		// new counters.
		final boolean isCounterReset = checkCounterReset(tr, curMobileRx);
		if (isCounterReset == false) {
			mobileRxDelta = 0;
			// A delta counts only when the baseline is valid and the counter grew. A baseline of
			// 1000 and a current value of 1500 give 500, while a current value of 900 gives 0.
			if (0 <= prevMobileRx && prevMobileRx < curMobileRx) {
				mobileRxDelta = curMobileRx - prevMobileRx;
			}
			mobileTxDelta = 0;
			if (0 <= prevMobileTx && prevMobileTx < curMobileTx) {
				mobileTxDelta = curMobileTx - prevMobileTx;
			}
			wifiRxDelta = 0;
			if (0 <= prevWifiRx && prevWifiRx < curWifiRx) {
				wifiRxDelta = curWifiRx - prevWifiRx;
			}
			wifiTxDelta = 0;
			if (0 <= prevWifiTx && prevWifiTx < curWifiTx) {
				wifiTxDelta = curWifiTx - prevWifiTx;
			}
			
			uidRxDelta = 0;
			if (0 <= prevUidRx && prevUidRx < curUidRx) {
				uidRxDelta = curUidRx - prevUidRx;
			}
			uidTxDelta = 0;
			if (0 <= prevUidTx && prevUidTx < curUidTx) {
				uidTxDelta = curUidTx - prevUidTx;
			}
			
			// Add Delta byte to counter
			
			mobileRxTotal += mobileRxDelta;
			mobileTxTotal += mobileTxDelta;
			wifiRxTotal += wifiRxDelta;
			wifiTxTotal += wifiTxDelta;
			uidRxTotal += uidRxDelta;
			uidTxTotal += uidTxDelta;
			
			// The all totals add up the mobile and wifi deltas; the uid deltas are kept apart.
			allRxTotal += mobileRxDelta + wifiRxDelta;
			allTxTotal += mobileTxDelta + wifiTxDelta;
		}
		
		prevMobileRx = curMobileRx;
		prevMobileTx = curMobileTx;
		prevWifiRx = curWifiRx;
		prevWifiTx = curWifiTx;
		prevUidRx = curUidRx;
		prevUidTx = curUidTx;
		} catch (Throwable e) {
			
		}
	}

	/**
	 * Converts bytes over millis to megabits per second: 1,250,000 bytes in 1000 ms gives
	 * 8000*1250000/1000/1e6 = 10.0. Zero or negative millis gives 0.
	 */
	public static double toMbps(long bytes, long millis) {
		double ret = ((0 < millis) ? 8000.0 * bytes / millis / (1000 * 1000) : 0);
		return ret;
	}


	public final long getMobileRxTotal() { return mobileRxTotal; }
	public final long getMobileTxTotal() { return mobileTxTotal; }

	public final long getWifiRxTotal() { return wifiRxTotal; }
	public final long getWifiTxTotal() { return wifiTxTotal; }

	public final long getMobileRxDelta() { return mobileRxDelta; }

	public final long getWifiRxDelta() { return wifiRxDelta; }
}
