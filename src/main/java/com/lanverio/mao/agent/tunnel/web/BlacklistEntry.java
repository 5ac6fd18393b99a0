/*
 * Pairs a host name with the epoch-millisecond time its listing expires.
 */
package com.lanverio.mao.agent.tunnel.web;

final class BlacklistEntry {
	public long expiry;
	public String host;

	public BlacklistEntry(String host, long expiry) {
		this.host = host;
		this.expiry = expiry;
	}
}
