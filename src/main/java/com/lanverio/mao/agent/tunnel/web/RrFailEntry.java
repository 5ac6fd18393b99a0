/*
 * Records a host name and content type pair with the epoch-millisecond time that record expires.
 */
package com.lanverio.mao.agent.tunnel.web;

final class RrFailEntry {
	public long expiry;
	public String host;
	public String mimeType;

	public RrFailEntry(String host, String mimeType, long expiry) {
		this.host = host;
		this.mimeType = mimeType;
		this.expiry = expiry;
	}
}
