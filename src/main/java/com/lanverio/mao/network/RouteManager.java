/*
 * Reference-counts callers of the mobile network feature so the real ConnectivityManager start and
 * stop calls are made only when the shared state must change. Each NetCallback gets one
 * FeatureRequest in the requests map. A start either fakes success when the network is already
 * available, skips while enabling or enabled, or issues the real start and moves to ENABLING. A
 * stop fakes the release while other unreleased requests remain and issues the real stop only for
 * the last one. onConnectivityChanged moves ENABLING to ENABLED, or any state to DISABLED on
 * disconnect, and requestRouteToHost routes only while ENABLED.
 */
package com.lanverio.mao.network;

import android.net.ConnectivityManager;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages the start/stop state of the mobile network feature.
 */
public final class RouteManager {
	
	/**
	 * The hash code makes the tag differ per instance, so log lines from separate managers can be
	 * told apart.
	 */
	private final String tag = "NetworkBoost@" + Integer.toHexString(this.hashCode());
	private final ConnectivityManager connectivityManager;
	private final NetMonitor netMonitor;
	/**
	 * Set to true in the constructor and never changed here, so isSupported always returns true.
	 */
	private final boolean supported; // <<<Return Value.
	/**
	 * DISABLED at construction; a successful real start sets ENABLING, a connected event sets
	 * ENABLED, a successful real stop sets DISABLING, and a disconnect sets DISABLED.
	 */
	private volatile NetState state; // <<<State Machine.
	/**
	 * Type of the last real start; stop and requestRouteToHost reject any other type with -1 or
	 * false.
	 */
	private volatile int activeType;
	/**
	 * Keyed by NetCallback; entries leave only through clear, so released requests stay and are
	 * skipped by the count in stop.
	 */
	private final Map requests;
	private volatile String routeLog;

	public RouteManager(NetMonitor netMonitor) {
		this.requests = new HashMap();
		this.state = NetState.DISABLED;
		this.routeLog = "";
		this.supported = true;
		this.netMonitor = netMonitor;
		this.connectivityManager = netMonitor.getConnectivityManager();
		this.activeType = BbPolicy.getStoredType();
	}

	/**
	 * @return "[" + requests.size() + "," + state + "," + activeType + "]"
	 */
	@Override
	public final String toString() {
		return "[" + requests.size() + "," + state + "," + activeType + "]";
	}
	
	/**
	 * changes the state if it differs from the current one
	 */
	private void setState(NetState newState) {
		// Writing and logging only on a real change keeps repeated calls with the same state
		// silent.
		if(state != newState) {
			if(AgentConfig.isDebug()) Logger.logInfo("PROJX", tag, toString() + " setState " + newState);
			state = newState;
		}
	}
	
	/**
	 * @return supported
	 */
	public final boolean isSupported() {
		return supported;
	}
	
	/**
	 * clear container
	 */
	public final synchronized void clear(String reason) {
		if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " clear " + reason);
		requests.clear();
	}
	
	/**
	 * @return requests.get(callback)
	 */
	public final synchronized FeatureRequest getRequest(NetCallback callback) {
		return (FeatureRequest) requests.get(callback);
	}

	/**
	 * skips if NETWORK is already available
	 * @param type connecting type, ex- mms, wifi
	 * @return ConnectivityManager.startUsingNetworkFeature
	 */
	public final synchronized int startUsingNetworkFeature(int type, NetCallback callback) {
		final int result;
		// A null feature name means the type is unsupported, and the method returns -1 without
		// touching the map.
		final String feature = NetMonitor.featureName(type);
		
		if(feature != null) {
		FeatureRequest request = (FeatureRequest) requests.get(callback);
		// A repeated start with the same callback reuses the existing request and only logs a
		// warning.
		if(request == null) {
			request = new FeatureRequest(callback);
			requests.put(callback, request);
		} else {
			if(AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " startUsingNetworkFeature(" + feature + ") DUPLICATED " + callback);
		}
		// With the network already up no system call is made: state is forced to ENABLED and the
		// caller is told asynchronously that the network is available.
		if(netMonitor.isAvailable(type)) {
			setState(NetState.ENABLED);
			if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " startUsingNetworkFeature(" + feature + ") FAKE " + callback);
			request.fakeStarted = true;
			netMonitor.notifyAsync(type, true, callback);
			result = type; // <<<Return Value.
		} else {
			switch(state) {
				// A real start is already pending or done, so no second system call is made and
				// this caller is not notified here.
				case ENABLING:
				case ENABLED:
					// skip
					result = type; // <<<Return Value.
					break;
				case DISABLED:
				case DISABLING:
					// activeType is recorded before the call, so a later stop or route for this
					// type passes the type check even if the start fails.
					activeType = type;
					result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature); // <<<Return Value.
					if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " startUsingNetworkFeature(" + feature + ") " + result + " " + callback);
					// A negative result is reported and leaves the state unchanged; e.g. -1 keeps
					// DISABLED and is returned to the caller.
					if(0 <= result) {
						setState(NetState.ENABLING);
					} else {
						DebugReporter.report("NetworkBoost:" + toString() + " startUsingNetworkFeature(" + feature + ") " + result + " " + callback);
					}
					break;
				default:
					result = type; // <<<Return Value.
			}
		}
		} else {
			DebugReporter.report("NetworkBoost:" + toString() + " startUsingNetworkFeature(" + feature + ") INVALID " + callback);
			result = -1; // <<<Return Value.
		}
		
		return result; // <<<Return Value.(Error: Negative)
	}
	
	/**
	 * update container
	 * @param type connecting type, ex- mms, wifi
	 * @return ConnectivityManager.stopUsingNetworkFeature
	 */
	public final synchronized int stopUsingNetworkFeature(int type, NetCallback callback) {
		final int result;
		final String feature = NetMonitor.featureName(type);
		
		// Only the type of the last real start can be stopped; any other type is reported and
		// returns -1.
		if((feature != null) && (activeType == type)) {
		FeatureRequest request = (FeatureRequest) requests.get(callback);
		if(request != null) {
			// A second release of the same callback only warns; since it no longer counts as
			// unreleased, it cannot by itself keep the feature up.
			if(request.released && AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " stopUsingNetworkFeature(" + feature + ") DUPLICATED " + callback);
			// count the requests that are not released yet
			int size = 0;
			// Example: three callbacks started and one already released gives size 2, so this
			// release is faked and the next caller triggers the real stop.
			for(Iterator iterator = requests.values().iterator(); iterator.hasNext(); ) {
				if(!((FeatureRequest) iterator.next()).released) {
					++size;
				}
			}
			if(1 < size) {
				if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " stopUsingNetworkFeature(" + feature + ") FAKE size=" + size + " " + callback);
				request.released = true;
				netMonitor.notifyAsync(type, false, callback);
				result = type; // <<<Return Value.
			} else {
				// This is the last unreleased request, or none remain.
				switch(state) {
					case ENABLING:
					case ENABLED:
						// With the network up, the real stop moves to DISABLING and the
						// connectivity event later completes it; request.released is left
						// unchanged in this branch.
						if(netMonitor.isAvailable(type)) {
							result = connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature); // <<<Return Value.
							if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " stopUsingNetworkFeature(" + feature + ") " + result + " " + callback);
							if(0 <= result) {
								setState(NetState.DISABLING);
							} else {
								DebugReporter.report("NetworkBoost:" + toString() + " stopUsingNetworkFeature(" + feature + ") " + result + " " + callback);
							}
						} else {
							// With the network already down, state drops to DISABLED at once, the
							// system stop result is only logged, and the caller is notified
							// directly.
							setState(NetState.DISABLED);
							final int net = connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
							if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " stopUsingNetworkFeature(" + feature + ") FAKE net=" + net + " " + callback);
							request.released = true;
							netMonitor.notifyAsync(type, false, callback);
							result = type; // <<<Return Value.
						}
						break;
					case DISABLED:
					case DISABLING:
						// skip
						result = type; // <<<Return Value.
						break;
					default:
						result = type; // <<<Return Value.
				}
			}
		} else {
			// An unknown callback returns the type, not an error value.
			if(AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " stopUsingNetworkFeature(" + feature + ") UNEXPECTED " + callback);
			result = type; // <<<Return Value.
		}
		} else {
			DebugReporter.report("NetworkBoost:" + toString() + " stop type: " + type + "<>" + activeType + " " + callback);
			result = -1; // <<<Return Value.
		}
		
		return result; // <<<Return Value.(Error: Negative)
	}

	/**
	 * @param type connecting type, ex- mms, wifi
	 * @param address IP address after DNS lookup
	 * @return requestRouteToHost(type/mms network, address)
	 */
	public final synchronized boolean requestRouteToHost(int type, InetAddress address) {
		final boolean result;
		
		final String feature = NetMonitor.featureName(type);
		
		if((feature != null) && (activeType == type)) {
		// Null, wildcard and loopback addresses cannot be routed through the mobile network, so
		// they fail before any state check.
		if((address == null) || address.isAnyLocalAddress() || address.isLoopbackAddress()) {
			DebugReporter.report("NetworkBoost: invalid target address !!! : type = " + type + ", address = " + address);
			result = false; // <<<Return Value.
		} else {
			// Routes are requested only while ENABLED; during ENABLING or any other state the call
			// returns false.
			if((address != null) && (state == NetState.ENABLED)) {
				final String addressString = address.toString();
				// routeLog holds one "\n"-prefixed entry per routed address
				if((routeLog + "\n").contains("\n" + addressString + "\n")) {
					if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " requestRouteToHost: " + feature + " SKIP " + address);
					result = true; // <<<Return Value.
				} else {
					final boolean useIPv6 = address instanceof Inet6Address;
					if(useIPv6) {
						// requestRouteToHostAddress is not public API, so it is called by reflection
						boolean routed = false;
						// Any reflective failure leaves routed false, so the IPv6 route is treated
						// as not granted.
						try {
							routed = ((Boolean) connectivityManager.getClass().getMethod("requestRouteToHostAddress", new Class[] {int.class, InetAddress.class}).invoke(connectivityManager, type, address)).booleanValue(); // <<<Return Value.
						} catch(NoSuchMethodException exception) {
						} catch(IllegalArgumentException exception) {
						} catch(IllegalAccessException exception) {
						} catch(InvocationTargetException exception) {
						}
						result = routed; // <<<Return Value.
					} else {
						// The int-based requestRouteToHost takes only IPv4, so the address is
						// packed into an int by NetMonitor.addressToInt.
						final int addr = NetMonitor.addressToInt(address);
						result = connectivityManager.requestRouteToHost(type, addr); // <<<Return Value.
					}
					// Only granted routes are logged, so a failed address is tried again on the
					// next call.
					if(result) {
						routeLog += "\n" + addressString;
					}
					if(AgentConfig.isDebug()) Logger.logDebug("PROJX", tag, toString() + " requestRouteToHost: " + feature + " " + result + " " + address + routeLog);
				}
			} else {
				if(AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " requestRouteToHost: UNEXPECTED " + address);
				result = false; // <<<Return Value.
			}
		}
		} else {
			DebugReporter.report("NetworkBoost:" + toString() + " requestRouteToHost type: " + type + "<>" + activeType + " " + address);
			result = false; // <<<Return Value.
		}
		
		return result; // <<<Return Value.(Error: false)
	}
	
	/**
	 * called when the connectivity of a network changes
	 * @param type network type
	 * @param connected whether the network is connected
	 */
	public final synchronized void onConnectivityChanged(int type, boolean connected) {
		// Events for any type other than activeType are only logged.
		if(activeType == type) {
			if(connected) {
				// Clearing the log on each new connection makes routes be requested again on that
				// connection.
				routeLog = "";	
				// Only ENABLING advances; a connect in any other state is logged and leaves the
				// state unchanged.
				switch(state) {
					case ENABLING:
						setState(NetState.ENABLED);
						break;
					case ENABLED:
					default:
						if(AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " UNEXPECTED: connected=" + connected);
						break;
				}
			} else {
				if((state != NetState.DISABLING) && AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " UNEXPECTED: connected=" + connected);
				// Any disconnect forces DISABLED; it is expected only after a real stop set
				// DISABLING.
				setState(NetState.DISABLED);
			}
		} else {
			if(AgentConfig.isDebug()) Logger.logWarning("PROJX", tag, toString() + " MISMATCH: connected=" + connected + " type=" + type);
		}
	}
}
