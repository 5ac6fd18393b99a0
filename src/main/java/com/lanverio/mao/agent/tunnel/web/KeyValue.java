package com.lanverio.mao.agent.tunnel.web;

/**
 * One name/value pair taken from a parsed response body.
 */
public final class KeyValue {

	public final String key;
	public final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
