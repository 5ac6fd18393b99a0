/*
 * Six overlay modes; the tasks here pass CELL, WIFI or WORK to setOverlayState.
 */
package com.lanverio.mao.agent.tunnel.web;

public enum ActiveMode
{
	NONE,
	OPEN,
	WORK,
	FAIL,
	WIFI,
	CELL
}
