/*
 * Reasons a check can start, stored in StateSnapshot's trigger and previousTrigger fields.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum CheckTrigger {
	START, CARROT, LEVEL_CHANGED, RSSI_LOW, LS_LOW, PERIODIC, PERIODIC_TRAFFIC, WIFI_CONNECTED,
	SCREEN_ON, BSSID_CHANGED, EXCEPTION, DOUBLE_CHECK,
	POLICY_CHANGED, CHECK_CELLULAR, TEST_DISCONNECT,

}
