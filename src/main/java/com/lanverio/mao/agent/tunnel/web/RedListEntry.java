/*
 * Pairs a host name with the epoch-millisecond time this entry expires.
 */
package com.lanverio.mao.agent.tunnel.web;

final class RedListEntry {

	public String host;
	public long expiry;

	public RedListEntry(String host, long expiry) {
		this.host = host;
		this.expiry = expiry;
	}
}
