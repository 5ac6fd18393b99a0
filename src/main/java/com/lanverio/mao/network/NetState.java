package com.lanverio.mao.network;

/**
 * Life cycle of the mobile feature; ENABLING and DISABLING wait for a connectivity change.
 */
public enum NetState {
	/** State: enabling */
	ENABLING,
	/** State: enabled */
	ENABLED,
	/** State: disabling */
	DISABLING,
	/** State: disabled */
	DISABLED,
	;
}
