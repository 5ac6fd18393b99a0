/*
 * Performs one policy check: it fetches a short text value over HTTP, in Korean or English,
 * compares it with the checker's stored lastModified and reports the outcome through the checker's
 * callback. A failed attempt reschedules the checker's shared task after one second, up to 20
 * attempts in all.
 */
package com.lanverio.mao.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.log.Logger;

final class PolicyCheckTask extends NamedRunnable {
	final PolicyChecker checker;
	
	PolicyCheckTask(PolicyChecker checker) {
		super();
		this.checker = checker;
	}

	@Override
	protected final void execute() {
		try {
			String lang;
			if(DeviceInfo.getLanguage().equalsIgnoreCase("ko")) {
				lang = "ko";
			}
			else {
				lang = "en";
			}

			URL url = new URL(com.lanverio.mao.device.ServerUrl.of("http://policy.example/eula/api/flag.php?language=" + lang));
			Logger.logInfo("PROJX", checker.tag, "try policy check = " + url);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			try {
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			urlConn.connect();

			if (urlConn.getResponseCode() == 200) {
				int length = urlConn.getContentLength();
				// A content length of -1 (unknown) reads until the end of the stream, while a
				// positive length caps the read: for example, 20000 bytes arrive as 8192, 8192 and
				// 3616. A length of 0 counts as a failed attempt.
				if (length != 0) {
					InputStream inputStream = urlConn.getInputStream();
					ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					int remaining = length > 0 ? length : Integer.MAX_VALUE;
					int readCount;
					while (remaining > 0 && (readCount = inputStream.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
						readBuffer.write(chunk, 0, readCount);
						remaining -= readCount;
					}
					inputStream.close();
					String curLastModified = new String(readBuffer.toByteArray());
					Logger.logInfo("PROJX", checker.tag, "curLastModified : " + curLastModified + ", prevLastModifined : " + checker.lastModified);
					// A body containing <html> ends this run with no callback and no retry.
					if (curLastModified.contains("<html>")) {
						return;
					} else if (checker.lastModified.equalsIgnoreCase("0") || curLastModified.compareTo(checker.lastModified) == 0) {
						checker.callback.onResult(0, curLastModified);
						return;
					} else {
						checker.callback.onResult(1, curLastModified);
						return;
					}
				}
			}
			} finally {
				urlConn.disconnect();
			}
		} catch (IOException e) {
			Logger.logWarning("PROJX", checker.tag, e.toString());
		}
		// Reached after a non-200 response, a zero length or an IOException. retryCount starts at
		// 0 and is not reset here, so after the 20th failure it reaches 20 and onRetryExhausted is
		// called instead of another retry.
		checker.retryCount++;
		if (checker.retryCount < 20) {
			checker.taskRunner.schedule(checker.checkTask, 1000L);
		} else {
			checker.callback.onRetryExhausted();
		}
	}
}
