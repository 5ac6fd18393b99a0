/*
 * Runnable that applies the chosen scan-always setting to the activity when the main scheduler
 * runs it.
 */
package com.lanverio.cleanwifi;

final class RecommendWifiTask implements Runnable {
	final RecommendWifiCheckListener outer;
	final boolean enabled;

	RecommendWifiTask(RecommendWifiCheckListener outer, boolean enabled) {
		this.outer = outer;
		this.enabled = enabled;
	}

	@Override
	public final void run() {
		outer.activity.setScanAlways(enabled);
	}
}
