/*
 * Lists the kinds of failure a fetch can report, with UNDEFINED as the first constant.
 */
package com.lanverio.mao.agent.aat.connection;

public enum FetchError{
	UNDEFINED,
	INTERNAL_ERROR,
	CONNECTION_ERROR,
	CONNECTION_TIMEOUT,
	PAGE_URL_ERROR,
	BIND_ERROR,
	NO_RESPONSE,
	RESPONSE_TIMEOUT,
	NOT_FOUND,
	UNEXPECTED_STATUS_CODE,
	INVALID_RESPONSE,
	NEED_AUTHENTICATE,
	REQUEST_RANGE_NOT_SATISFIABLE
}
