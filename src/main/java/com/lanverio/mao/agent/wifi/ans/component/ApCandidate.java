/*
 * Mutable record of one access point candidate, plus static helpers that check and format the
 * platform's WifiInfo. Its public fields are read and written directly; copyTo copies most of them
 * onto another instance and returns it. isValid checks that a connection has a usable SSID and
 * BSSID, hasValidIp checks for a usable address, and describe renders a slash-joined summary for
 * logging.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiInfo;
import com.lanverio.mao.agent.autonetwork.FailureReason;
import com.lanverio.mao.device.StringUtil;

/*
 * 후보 정보 class
 */
public final class ApCandidate {
    /** 네트워크 ID */
    public int networkId;
    /** 채널 정보 */
    public int channel;
    /** 주파수 정보 */
    public int frequency;
    /** Link speed in Mbps, as WifiInfo reports it */
    public int linkSpeed;
	/** SSID */
	public String ssid;
    /** BSSID */
    public String bssid;
    /** RSSI값 */
    public int rssi;

    public int threshold = -85;

    /** TimeStamp */
    public long timestamp = 0;

    /** 연결된 상태인가? */
    public boolean connected = false;

    public long lastSeen = -1;

    public FailureReason state = FailureReason.UNKNOWN;

    public String label = "{N/A}";

    public int score = 0;

    public boolean enabled = false;

    public int count = 0;

    public int retries = 0;

    public int priority = 0;

    public int type;

    public boolean hidden = false;

    public int security = 0;

    public ConnectorState wifiConfig = null;

    /**
     * Copies identity, radio, timing and retry fields onto c and returns c so calls can be
     * chained. threshold, connected, lastSeen, state, label, score, type and hidden are not
     * copied, so c keeps its own values for them. wifiConfig is copied by reference, so both
     * instances share one object.
     */
    public final ApCandidate copyTo(final ApCandidate c) {
        c.networkId = networkId;
        c.channel = channel;
        c.frequency = frequency;
        c.linkSpeed = linkSpeed;
        c.ssid = ssid;
        c.bssid = bssid;
        c.rssi = rssi;
        c.timestamp = timestamp;
        c.enabled = enabled;
        c.wifiConfig = wifiConfig;
        c.count = count;
        c.retries = retries;
        c.priority = priority;
        c.security = security;
        return c;
    }

	/**
	 * Instantiates a new <code>ApCandidate</code>.
	 */
	public ApCandidate() {
	}

    @Override
    public final String toString() {
        // Gives BSSID/SSID/frequency/channel/security, for example
        // "aa:bb:cc:dd:ee:ff/Home/2412/1/0".
        return bssid + "/" + ssid + '/' + frequency + '/' + channel + '/' + security;
    }

    /**
     * True only for a non-null info whose SSID and BSSID are both non-null and non-empty and whose
     * BSSID does not contain the all-zero address.
     */
    public static boolean isValid(final WifiInfo connectionInfo) {
        if (connectionInfo != null && connectionInfo.getSSID() != null
                && !connectionInfo.getSSID().equals("") && connectionInfo.getBSSID() != null
                && !connectionInfo.getBSSID().equals("") && !connectionInfo.getBSSID().contains("00:00:00:00:00:00")) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null info; otherwise joins network id, SSID, BSSID, supplicant state,
     * dotted IP, MAC, RSSI and link speed with slashes.
     */
    public static String describe(final WifiInfo wifiInfo) {
        return wifiInfo != null ? (wifiInfo.getNetworkId() + "/" + wifiInfo.getSSID() + "/" + wifiInfo.getBSSID() + "/"
                + wifiInfo.getSupplicantState() + "/" + StringUtil.ipFromInt(wifiInfo.getIpAddress()) + "/" + wifiInfo.getMacAddress() + "/" + wifiInfo.getRssi() + "/" + wifiInfo.getLinkSpeed())
                : null;
    }

    /**
     * wifiInfo is dereferenced at once, so callers must pass a non-null info.
     */
    public static boolean hasValidIp(final WifiInfo wifiInfo) {
        final String ipAddress = StringUtil.toDottedAddress(StringUtil.intToBytes(wifiInfo.getIpAddress()));
        if (!ipAddress.contains("0.0.0.0") && ipAddress.length() >= 7) {
            return true;
        }
        return false;
    }
}
