/*
 * Pairs a ScanResult with a label formatted as SSID:BSSID(level/frequency/capabilities), computed
 * once in the constructor.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.ScanResult;

public final class ScanResultLabel
{
    ScanResult scanResult;
    String label;

    public ScanResultLabel(ScanResult scanResult)
    {
        this.scanResult = scanResult;
        label = scanResult.SSID+":"+scanResult.BSSID+"("+scanResult.level+"/"+scanResult.frequency+"/"+scanResult.capabilities+")";
    }
}
