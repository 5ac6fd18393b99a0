package com.lanverio.mao.agent.aat.connection;

import com.lanverio.http.ResponseMessage;

import java.io.InputStream;

/**
 * A response message paired with the InputStream of its body.
 */
public interface StreamResponse {
	/**
	 * レスポンスを返します。
	 * @return response レスポンス
	 */
	ResponseMessage getResponse();

	/**
	 * ストリームを返します。
	 * @return stream ストリーム
	 */
	InputStream getStream();
}
