/*
 * Two constants, CANCEL and OK, with no fields or methods.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum UserDecision {

	CANCEL, OK
}
