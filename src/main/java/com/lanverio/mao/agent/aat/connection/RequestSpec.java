package com.lanverio.mao.agent.aat.connection;

import org.apache.http.HttpRequest;
import org.apache.http.message.HeaderGroup;

/**
 * URL接続時のリクエスト情報です。
 */
public interface RequestSpec {
	/**
	 * @return data
	 */
	byte[] getBody();

	/**
	 * ヘッダ情報リストを返します。
	 * 
	 * @return headers ヘッダ情報リスト
	 */
	HeaderGroup getHeaders();

	/**
	 * パス情報を返します。
	 * @return path パス文字列
	 */
	String getPath();

	/**
	 * @return host 接続先ホスト名
	 */
	String getHost();

	/**
	 * タイムアウト時間をミリ秒で返します。
	 * @return timeoutMillis タイムアウト時間
	 */
	long getTimeoutMillis();

	/**
	 * Stores the RouteSpec built for this request specification.
	 */
	void setRequest(HttpRequest request);

}
