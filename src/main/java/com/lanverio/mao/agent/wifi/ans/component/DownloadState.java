/*
 * Download progress states; a new StateSnapshot starts at IDLE.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum DownloadState {
	IDLE, TIMEOUT, EXCEPTION, AUTH, DISCONNECTED, CONNECTING, CONNECTED, REQUESTING, DOWNLOADING, COMPLETED;
}
