/*
 * Callback that receives a ScanHistory when scan results are delivered.
 */
package com.lanverio.mao.agent.carrot;

import com.lanverio.mao.agent.wifi.ans.component.ScanHistory;

public interface CarrotScanListener { 

	public void onScanResult(ScanHistory history);
}
