/*
 * Contract for an object that holds the state of one reporting session. Setters feed it network,
 * Wi-Fi, agent and playback settings, and queries read back connectivity and play status.
 * Lifecycle calls reset, start, stop, flush, clear pending and close the report.
 */
package com.lanverio.mao.report;

import android.net.wifi.WifiManager;

public interface ReportHandle {
	public boolean hasWifiState(int state);
	/**
	 * Network state as of the last commitNetworkState, so a caller can compare it with a new
	 * state before committing that.
	 */
	public boolean isNetworkActive(int state);
	/**
	 * Makes the current network state the baseline that isNetworkActive compares against. Compare
	 * first, then commit.
	 */
	public void commitNetworkState();
	
	public void notifyPlayEnded();

	public void setServiceMode(int serviceMode);
	public void setWifiAutoOn(boolean on);
	public void setProxyEnabled(boolean on);
	public void setWifiCutLevel(int level);
	public void setScreenState(boolean screenStateOn);
	
	public void setAllowMobile(boolean value) ;
	public void setAllowAns(boolean value) ;
	public void setAgentAllowed(boolean value) ;
	public void setAatEnabled(boolean value) ;
	public boolean isAgentAllowed();
	
	public void setSessionTime(long sessionTime);

	public void setNetworkLabel(int networkCount, String networkLabel);
	public void setNetState(int value);
	
	public void setExitCode(int value);
	public void setThroughputs(double avgTp, double maxTp);
	
	/**
	 * Receives the platform WifiManager along with the state and connected flag.
	 */
	public void applyWifiState(int wifiState, boolean connected, WifiManager wifiManager);
	
	public boolean isWifiConnected();
	public boolean isCellularAvailable();
	public int getNetworkCount();
	
	public void setNamedFlag(String name, boolean flag);
	
	/**
	 * getPlayReport returns the ReportPlay, while setReportData and getReportData carry the
	 * current PlayEvent.
	 */
	public ReportPlay getPlayReport();
	public void setReportData(PlayEvent event) ;
	public PlayEvent getReportData();
	
	public boolean isRecording();
	public boolean isPlaying();
	public boolean isReportReady();
	public long getElapsedTime();
	
	public void resetReport();
	public void startReport();
	public void stopReport();
	
	public void flushReport();
	public void clearPending();
	public void closeReport();

}
