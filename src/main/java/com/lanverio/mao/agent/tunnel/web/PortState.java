package com.lanverio.mao.agent.tunnel.web;

/**
 * Port setting states: off, on, or already set by another port or host.
 */
public enum PortState
{
	DISABLED,
	ENABLED,
	SET_BY_ANOTHER_PORT,
	SET_BY_ANOTHER_HOST;
}
