/*
 * Declares seven signal-quality constants with no fields or methods; ordinals follow declaration
 * order.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum SignalQuality {

	NONE,
	MEDIUM,
	GOOD,
	BAD,
	UNKNOWN,
	NEEDAUTH,
	DISCONNECTED;
}
