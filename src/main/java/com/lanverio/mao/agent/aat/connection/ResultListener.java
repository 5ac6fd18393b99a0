package com.lanverio.mao.agent.aat.connection;

import com.lanverio.mao.exception.ClientException;

/**
 * Callbacks for a single request. Each one receives the RequestSpec it belongs to, so one listener
 * can serve several requests.
 */
public interface ResultListener {
	/**
	 * エラー時の結果が通知されます。
	 * @param e クライアント例外
	 * @param req リクエスト
	 */
	void onError(ClientException e, RequestSpec req);

	/**
	 * アドレスが通知されます。
	 * @param address ホストアドレス
	 * @param req リクエスト
	 */
	void onAddress(HostAddress address, RequestSpec req);

	/**
	 * 完了時の結果が通知されます。
	 * @param response ストリームレスポンス
	 * @param req リクエスト
	 * @param address ホストアドレス
	 */
	void onResponse(StreamResponse response, RequestSpec req, HostAddress address);

}
