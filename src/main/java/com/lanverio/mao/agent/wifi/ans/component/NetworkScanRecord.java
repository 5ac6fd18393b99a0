/*
 * Plain holder pairing a list of scan entries with a timestamp, both visible within the package.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import java.util.ArrayList;

public final class NetworkScanRecord {
	
	ArrayList entries = new ArrayList();
	long timestamp;
}
