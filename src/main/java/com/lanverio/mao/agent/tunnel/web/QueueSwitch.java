package com.lanverio.mao.agent.tunnel.web;

/**
 * Two-valued switch that TransferQueue sets ON in acquire and OFF in release.
 */
public enum QueueSwitch
{
	ON,
	OFF
}
