package com.lanverio.mao.agent.tunnel.web;

/**
 * Enable/disable states with two transitional steps; the tasks here act only in ENABLED.
 */
public enum ToggleState
{
	DISABLED,
	DISABLING,
	ENABLING,
	ENABLED;
}
