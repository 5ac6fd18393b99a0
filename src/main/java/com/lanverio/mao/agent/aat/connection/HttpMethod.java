package com.lanverio.mao.agent.aat.connection;

/**
 * HTTPメソッドの列挙型です。
 */
public enum HttpMethod {
	/**
	 * GETメソッド。
	 */
	GET,
	/**
	 * POSTメソッド。
	 */
	POST,
	/**
	 * PUTメソッド。
	 */
	PUT,
	/**
	 * HEADメソッド。
	 */
	HEAD,
	/**
	 * OPTIONSメソッド。
	 */
	OPTIONS,
	/**
	 * TRACEメソッド。
	 */
	TRACE,
	/**
	 * DELETEメソッド。
	 */
	DELETE;
}
