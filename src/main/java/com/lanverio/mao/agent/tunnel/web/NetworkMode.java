/*
 * Connection modes; WebManager uses the platform stack only for SYSTEM.
 */
package com.lanverio.mao.agent.tunnel.web;

public enum NetworkMode {
	SYSTEM,
	
	CELL_ONLY,
	
	WIFI_ONLY,
	
	ECONOMY,
	
	BALANCE,
	
	FAST,

	ADAPTIVE;
	
}
