/*
 * Subclasses Android's WifiConfiguration without adding or overriding members.
 */
package com.lanverio.mao.agent.ans.db;

import android.net.wifi.WifiConfiguration;

public class SyncConfiguration extends WifiConfiguration {
}
