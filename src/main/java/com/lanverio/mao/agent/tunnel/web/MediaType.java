package com.lanverio.mao.agent.tunnel.web;

/**
 * Four media kinds, with OTHER covering anything not listed.
 */
public enum MediaType
{
	VIDEO,
	AUDIO,
	IMAGE,
	OTHER
}
