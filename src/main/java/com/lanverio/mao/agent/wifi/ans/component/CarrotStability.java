package com.lanverio.mao.agent.wifi.ans.component;

/*
 * 인터넷 안정성을 나타냄
 */
public enum CarrotStability {
	/** 인터넷 끊김 */
	DISABLE,
	/** 인터넷 불안정 */
	UNSTABLE,
}
