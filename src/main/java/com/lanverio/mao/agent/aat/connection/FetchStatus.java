package com.lanverio.mao.agent.aat.connection;

/**
 * フェッチステータスです。
 */
public enum FetchStatus {
	/**
	 * 未定義。
	 */
	UNDEFINED,
	/**
	 * 成功。
	 */
	SUCCEEDED,
	/**
	 * 内部的エラー。
	 */
	INTERNAL_ERROR,
	/**
	 * 未検出。
	 */
	NOT_FOUND,
	/**
	 * 不正なステータスコード。
	 */
	UNEXPECTED_STATUS_CODE,
	/**
 	 * 不正なレスポンス。
 	 */
	INVALID_RESPONSE;
}
