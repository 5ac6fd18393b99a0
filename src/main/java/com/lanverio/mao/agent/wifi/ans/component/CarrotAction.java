package com.lanverio.mao.agent.wifi.ans.component;

/**
 * Delivered through CarrotControl.onAction; each constant names the action taken.
 */
public enum CarrotAction {
	/** Wifi 연결 중 */
	Connect,
	/** Wifi 연결 중지 */
	Cancel,
}
