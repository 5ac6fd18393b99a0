/*
 * Reports a policy check's result code with the fetched value, or that retries ran out.
 */
package com.lanverio.mao.service;

public interface PolicyCallback {
	public void onResult(int result, String lastModified);
	public void onRetryExhausted();
}
