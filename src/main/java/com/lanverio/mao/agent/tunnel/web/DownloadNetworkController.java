/*
 * Chooses network 0 or 1 and the connect and read timeouts for each download request, and keeps
 * quality levels (0 weak, 1 medium, 2 strong) for wifiLevel and cellLevel that feed those choices.
 * applyPolicy combines the NetListener policy, the BoostController state, the request's mode and
 * retry history, per-media-type size limits and the two levels. wifiLevel rises after fast
 * transfers or a quiet spell and falls after bursts of failures. cellLevel is set from error
 * ratios. Level reports go to the ProxyController given at construction.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.network.NetListener;

public final class DownloadNetworkController {

	/**
	 * Must be set before isAllowed, isAllowedStrict or applyPolicy on a non-local request, since
	 * those dereference policy with no null check.
	 */
	public final void setPolicy(NetListener policy) {
		this.policy = policy;
	}
	
	public final NetListener getPolicy() {
		return policy;
	}
	
	public final boolean isAllowed(int network) {
		return policy.isAvailable(network);
	}
	
	public final boolean isAllowedStrict(int network) {
		return policy.isAvailableOrForced(network, true);
	}
	
	/**
	 * Fills one limit per MediaType ordinal from AgentPrefs.getDelayAX109 times 1000; a value of 0
	 * or less means no limit in isLimited and getLimit.
	 */
	public final void loadLimits() {
		
		for(int i = 0; i < limits.length; i++) {
			limits[i] = AgentPrefs.getDelayAX109(i) * 1000;
		}
	}
	
	/**
	 * True only when the media type has a positive limit and the request's total bytes exceed it;
	 * a request with no media category is never limited here, while getLimit treats it as OTHER.
	 */
	public final boolean isLimited(DownloadRequest r) {
	
		MediaType type = r.getMediaCategory();
		if(type != null) {
			long lim = limits[type.ordinal()];
			if(0 < lim && lim < r.getTotalBytes()) {
				
				if(AgentConfig.isDebug()) {
					AmsLog.logWarn("PROJX", logTag, "limit " + lim + " "+ r);
				}
				return true;
			}
		}
		return false;
	}
	
	public final long getLimit(DownloadRequest r) {
	
		MediaType type = r.getMediaCategory();
		if(type == null) {
			type = MediaType.OTHER;
		}
		
		// A limit of 0 or below comes back as Long.MAX_VALUE, so callers can compare sizes against
		// it without a special case.
		long lim = (limits[type.ordinal()] <= 0 ? Long.MAX_VALUE : limits[type.ordinal()]);
		
		return lim;
	}
	
	public final void applyPolicy(DownloadRequest req) {

		// Internal and local-address requests bypass the policy: network 1 with both timeouts set
		// to 0.
		if(req.isInternal() || req.isLocalAddress()) {
			
			req.setConnectTimeout(0);
			req.setReadTimeout(0);
			req.setNetworkType(1);
			
		} else {
			
			int network = -1;
			int mode = req.getMode().ordinal();
			// bit 0x01: network 0 allowed, bit 0x02: network 1 allowed
			int cur = 0;
			if(policy.isAvailableOrForced(0, true)) cur |= 0x01;
			if(policy.isAvailable(1)) cur |= 0x02;
			// When both networks are usable but boost is not enabled, bit 0x01 is dropped and the
			// request is handled as network-1-only.
			if(cur == 0x03 && !boost.isEnabled()) cur--;
			boolean fallback = false;
			int timeout = 5000, read = 5000;
			
			// cur - 1 maps 0x01 (only network 0) to case 0, 0x02 (only network 1) to case 1, 0x03
			// (both, boost enabled) to case 2, and 0 (neither) to default, which leaves network at
			// -1.
			switch(cur - 1) {
			case 0:
				if(mode != NetworkMode.WIFI_ONLY.ordinal()) network = 0;
				break;
			case 2:
				if(boost.getState() != BoostState.DISABLING) {
					// These fallback cases pick network 1 and set fallback, which keeps the
					// shortened timeouts below from applying.
					if(mode == NetworkMode.WIFI_ONLY.ordinal() || isLimited(req)
							|| !boost.isCellAvailable() || boost.isUserInactive()
							|| req.hasBadType(1)) {
						fallback = true;
						network = 1;
					} else if(req.hasBadType(4)) {
						// With bad type 4, a retry stays on the network it used last (1 if none is
						// recorded) instead of switching.
						if(0 < req.getConnectCount()) {
							network = req.getNetworkType();
							if(network < 0) {
								network = 1;
							}
						} else {
							network = 1;
						}
					} else if(0 < req.getConnectCount()) {
						// A retry alternates: a request last on any network other than 0 moves to
						// 0, and one last on 0 moves to 1.
						if(req.getNetworkType() != 0) {
							network = 0;
						} else {
							network = 1;
						}
					} else if(req.isRedirected() || mode == NetworkMode.ECONOMY.ordinal()) {
						network = 1;
					} else if(mode == NetworkMode.BALANCE.ordinal()) {
						if(req.isHighPriority() || req.hasNoMethod()
								|| !req.isGet() || stats.isBalanced()) {
							network = 0;
						} else {
							network = 1;
						}
					} else if(mode == NetworkMode.FAST.ordinal()) {
						network = 0;
					} else if(mode == NetworkMode.ADAPTIVE.ordinal()) {
						int rate = wifiLevel;
						// A weak cell pushes the rating one step up toward network 1; for example
						// wifiLevel MEDIUM with cellLevel WEAK gives rate STRONG and network 1.
						if(cellLevel == WEAK && rate < STRONG) rate++;
						switch(rate) {
						case STRONG:
							network = 1;
							break;
						case -1:
						case MEDIUM:
							if(req.hasNoMethod()) {
								if(stats.isBalanced()) {
									network = 0;
								} else {
									network = 1;
								}
							} else if(req.isHighPriority() || !req.isGet()	|| stats.isBalanced()) {
								network = 0;
							} else {
								network = 1;
							}
							break;
						case WEAK:
							network = 0;
							break;					
						default:
							network = -1;
							break;
						}
					}
					break;
				}
				// while the boost is being disabled, handle it like the single-network case below
			case 1:
				// Network 1 is taken for WIFI_ONLY, or outside CELL_ONLY when the request has bad
				// type 7, boost is neither enabling nor boosting its overlay, or the request is an
				// ordinary GET while stats.countPrimary() is below 5; otherwise network stays -1.
				if(mode == NetworkMode.WIFI_ONLY.ordinal()
						|| (mode != NetworkMode.CELL_ONLY.ordinal()
							&& (req.hasBadType(7)
								|| (boost.getState() != BoostState.ENABLING && !boost.getOverlay().isBoosting())
								|| (!req.isHighPriority()
									&& !req.hasNoMethod()
									&& req.isGet()
									&& stats.countPrimary() < 5)))) {
					network = 1;
				}
				break;
			default:
				break;
			}
			
			// A first attempt placed on network 1 by normal selection while boost is ENABLED gets
			// 3000 for both timeouts instead of 5000.
			if(network == 1 && !fallback
					&& !req.hasBadType(7) && req.getConnectCount() <= 0
					&& boost.getState() == BoostState.ENABLED) {
				
				timeout = 3000;
				read = 3000;
			}
			
			req.setNetworkType(network);
			req.setConnectTimeout(timeout);
			req.setReadTimeout(read);
		}
	}
	
	/**
	 * Base value from wifiLevel and boost activity, then a cell penalty: wifiLevel 0 without
	 * active boost gives 3000, plus 2000 for cellLevel 0, so 5000 is returned; cellLevel 2 adds
	 * nothing.
	 */
	public final int getTimeout() {

		int timeout = 5000;
		
		switch(wifiLevel) {
		case 0:
			if(boost.isActive()) {
				timeout = 5000;
			} else {
				timeout = 3000;
			}
			break;
		case 1:
			timeout = 4000;
			break;
		case 2:
			if(boost.isActive()) {
				timeout = 3000;
			} else {
				timeout = 5000;
			}
			break;
		default:
			timeout = 4000;
			break;
		}
		
		switch(cellLevel) {
		case 0:
			timeout += 2000;
			break;
		case 1:
			timeout += 1000;
			break;
		case 2:
			break;
		}
		
		return timeout;
	}
	
	/**
	 * Same shape as getTimeout but halved for cellLevel 0: wifiLevel 1 without boost and cellLevel
	 * 0 gives 750000 / 2 = 375000.
	 */
	public final int getThreshold() {

		int threshold = 500000;
		
		switch(wifiLevel) {
		case 0:
			if(boost.isActive()) {
				threshold = 250000;
			} else {
				threshold = 1000000;
			}
			break;
		case 1:
			if(boost.isActive()) {
				threshold = 250000;
			} else {
				threshold = 750000;
			}
			break;
		case 2:
			if(boost.isActive()) {
				threshold = 1000000;
			} else {
				threshold = 500000;
			}
			break;
		}
		
		switch(cellLevel) {
		case 0:
			threshold /= 2;
			break;
		case 1:
			break;
		case 2:
			break;
		}
		
		return threshold;
	}
	
	/**
	 * Values outside 0..2 are ignored. A real change logs, reports to the listener and clears
	 * windowStart so recordFailure opens a new window; lastWifiTime is refreshed on every accepted
	 * call, even an unchanged one, which delays checkTimeout.
	 */
	public final void setWifiLevel(int x, String msg, DownloadRequest r) {
		
		if(x >= 0 && x <= 2) {
			
			if(wifiLevel != x) {
				if(AgentConfig.isDebug()) {
					AmsLog.logDebug("PROJX", logTag,
							"setWiFiLevel : "  + wifiLevel + " -> " + x + " " + msg + " " + r);
				}
				wifiLevel = x;
				listener.reportInfo(wifiLevel, msg);
				windowStart = 0;
			}
			
			lastWifiTime = System.currentTimeMillis();
		}
	}
	
	public final void checkWifiUpgrade(DownloadRequest r) {
		
		// Raises one level after enough fast data on network 1: at WEAK, 8 KiB done and
		// getSpeedByNet(1) of at least 1E06; at MEDIUM, 16 KiB and 2E06. STRONG is never raised
		// here.
		if(wifiLevel == WEAK) {
			if(r.getBytesDone() >= 8 * KiB && r.getSpeedByNet(1) >= 1E06) {
				adjustWifiLevel(+1, "AAT", r);
			}
		} else if(wifiLevel == MEDIUM) {
			if(r.getBytesDone() >= 16 * KiB && r.getSpeedByNet(1) >= 2E06) {
				adjustWifiLevel(+1, "AAT", r);
			}
		}
	}
	
	public final void recordFailure(DownloadRequest r) {
		
		long now = System.currentTimeMillis();
		
		// True when the current window opened at most 3000 earlier; a windowStart of 0 fails it,
		// so the next failure opens a new window with count 1.
		if(windowStart - now >= -3000) {
			failCount++;
			// Only the third failure in one window downgrades, and only if the last downgrade was
			// at least 3000 earlier and WebHostFilter does not ignore the request; failures at 0,
			// 1000 and 2500 drop one level.
			if(failCount == 3 && cooldownStart - now <= -3000 && !WebHostFilter.isIgnored(r)) {
				adjustWifiLevel(-1, "AAT", r);
				windowStart = 0;
				cooldownStart = now;
			}
		} else {
			windowStart = now;
			failCount = 1;
		}
	}
	
	public final void checkTimeout() {
		
		if(wifiLevel == WEAK) {
			long elapsed = System.currentTimeMillis() - lastWifiTime;
			// A WEAK wifiLevel climbs one step after 15000 without any setWifiLevel call, but not
			// while cellLevel is also WEAK.
			if(elapsed >= 15000 && cellLevel != WEAK) {
				adjustWifiLevel(+1, TIMEOUT, null);
			}
		}
	}
	
	private void adjustWifiLevel(int x, String msg, DownloadRequest r) {
		
		// Moves that would leave 0..2 are dropped, not clamped.
		int l = (wifiLevel + x);
		if(l >= WEAK && l <= STRONG) {
			setWifiLevel(l, msg, r);
		}
	}
	
	public final void setCellLevel(int max, int err, String msg) {
		
		int cur = cellLevel;
		float rate;
		
		// max 1 changes and reports nothing; max 2 sets STRONG only with no errors and otherwise
		// keeps the old level. Larger counts use the success ratio: max 3 with err 1 gives 0.667,
		// STRONG; err 2 gives 0.333, WEAK.
		switch(max) {
		case 1:
			return;
		case 2:
			if(err == 0) {
				cellLevel = STRONG;
			}
			break;
		default:
			rate = (max - err) / (float) max;
			if(rate >= 0.66) {
				cellLevel = STRONG;
			} else if(rate <= 0.34) {
				cellLevel = WEAK;
			} else {
				cellLevel = MEDIUM;
			}
			break;
		}
		
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", logTag,
					"setCellLevel : "  + cur + " -> " + cellLevel + " " + msg);
		}

		// Reported on every call past the max-1 return, even when the level is unchanged.
		listener.reportWarning(cellLevel, msg);
	}
	
	public DownloadNetworkController(ProxyController listener,
			BoostController boost, TransferQueue stats) {
		
		this.listener = listener;
		this.boost = boost;
		this.stats = stats;
		// Limits are loaded here so isLimited and getLimit have values from the start.
		loadLimits();
	}
	
	private static final String TIMEOUT = "TIMEOUT";
	
	private static final int WEAK = 0;
	private static final int MEDIUM = 1;
	private static final int STRONG = 2;
	private static final int KiB = 1024;
	
	private final String logTag = "XDownNetwork@" + Integer.toHexString(hashCode());
	private final ProxyController listener;
	private final BoostController boost;
	private final TransferQueue stats;
	private NetListener policy;
	private volatile int wifiLevel = MEDIUM;
	private volatile int cellLevel = STRONG;
	private final long[] limits = new long[MediaType.values().length];
	

	/**
	 * Time of the last accepted setWifiLevel call; checkTimeout measures from it, and it is 0
	 * until the first call.
	 */
	private long lastWifiTime;


	/**
	 * Failure window for recordFailure: windowStart is when the current window opened (0 for
	 * none), failCount counts failures in it, cooldownStart is the time of the last downgrade.
	 */
	private long windowStart = 0;
	private int failCount = 0;
	private long cooldownStart = 0;
}
