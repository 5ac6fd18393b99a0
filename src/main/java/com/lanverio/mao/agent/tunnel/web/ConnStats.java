package com.lanverio.mao.agent.tunnel.web;

/**
 * Running totals of proxied requests, shared by all requests of one ProxyController. The
 * "Primary" counters cover the requests that went over network 0 (cell).
 */
public final class ConnStats {

	/** Requests queued now, the most ever queued at once, and all requests queued so far */
	public volatile int current;
	public volatile int peak;
	public volatile int total;

	public volatile long requestedBytes;
	public volatile long receivedBytes;
	public volatile long requestedBytesPrimary;
	public volatile long receivedBytesPrimary;
	public volatile int primaryRequests;

	public volatile int retryCount;
	public volatile int errorCount;
	public volatile int failCount;
	public volatile int unblockedFailCount;
}
