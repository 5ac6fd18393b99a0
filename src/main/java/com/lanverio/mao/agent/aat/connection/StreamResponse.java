package com.lanverio.mao.agent.aat.connection;

import org.apache.http.HttpResponse;

import java.io.InputStream;

/**
 * A response message paired with the InputStream of its body.
 */
public interface StreamResponse {
	/**
	 * レスポンスを返します。
	 * @return response レスポンス
	 */
	HttpResponse getResponse();

	/**
	 * ストリームを返します。
	 * @return stream ストリーム
	 */
	InputStream getStream();
}
