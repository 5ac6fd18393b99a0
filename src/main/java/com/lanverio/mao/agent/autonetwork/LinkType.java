/*
 * Seventeen link type constants: UNKNOWN, then four groups of four variants.
 */
package com.lanverio.mao.agent.autonetwork;

public enum LinkType {
	UNKNOWN,
	
	L1_PROXY,
	L1,
	L1_GIGA_PROXY,
	L1_GIGA,
	
	L5_PROXY,
	L5,
	L5_GIGA_PROXY,
	L5_GIGA,
	
	L10_PROXY,
	L10,
	L10_GIGA_PROXY,
	L10_GIGA,
	
	L9_PROXY,
	L9,
	L9_GIGA_PROXY,
	L9_GIGA;
}
