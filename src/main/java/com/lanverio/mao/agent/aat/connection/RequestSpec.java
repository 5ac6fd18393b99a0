package com.lanverio.mao.agent.aat.connection;

import com.lanverio.http.RouteSpec;
import com.lanverio.http.header.HeaderList;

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
	HeaderList getHeaders();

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
	void setRequest(RouteSpec request);

}
