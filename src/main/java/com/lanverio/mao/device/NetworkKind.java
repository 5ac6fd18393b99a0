/*
 * Enumerates two network kinds, INTERNAL and EXTERNAL, with no other state.
 */
package com.lanverio.mao.device;

public enum NetworkKind {
	
	INTERNAL,
	EXTERNAL;
	
}
