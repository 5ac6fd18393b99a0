package com.lanverio.mao.agent.aat.connection;

import com.lanverio.mao.exception.AgentException;

import java.net.InetAddress;

/**
 * 接続状態ハンドラ。
 */
public interface ConnectionHandler {
	/**
	 * 開始処理。
	 * @param num 数値
	 * @param url URL情報
	 * @param local IPアドレス
	 * @param req リクエスト情報
	 * @throws AgentException Agent例外
	 */
	void start(int num, UrlInfo url, InetAddress local, RequestSpec req) throws AgentException;

	/**
	 * リスナ設定処理。
	 * @param listener 結果リスナ
	 */
	void setListener(ResponseCallback listener);

	/**
	 * 送信処理。
	 * @param req リクエスト情報
	 */
	void submit(RequestSpec req);

	/**
	 * 停止処理。
	 */
	void shutdown();
}
