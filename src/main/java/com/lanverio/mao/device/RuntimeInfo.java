/*
 * Captures the time of class initialization in epoch milliseconds, both as a number and as decimal
 * text; isDebugMode always returns false.
 */
package com.lanverio.mao.device;

public final class RuntimeInfo {
	
	private static long startTime;
	private static String startTimeText;

	static {
		startTime = System.currentTimeMillis();
		startTimeText = ""+startTime;
	}

	public static String getStartTimeText() {
		return startTimeText;
	}

	public static long getStartTime() {
		return startTime;
	}
	
	public static boolean isDebugMode() {
		boolean isDebugMode = false;
		return isDebugMode;
	}

}
