/*
 * Sends one batch of logs built by flush on a background thread. On HTTP 200 it deletes the cached
 * rows with id up to the batch's lastId. On any other status, a null response, or a protocol or
 * I/O error, the rows stay for the next flush. After these outcomes it clears the cache's
 * uploading flag.
 */
package com.lanverio.logs;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

final class LogUploader implements Runnable {
	private final HttpClient client;
	final UploadState state;
	private final HttpPost request;

	LogUploader(final UploadState state, final HttpClient client,
			final HttpPost request) {
		this.state = state;
		this.client = client;
		this.request = request;
	}

	// The listener interface declares no callbacks, so it is only read here
	@Override
	public final void run() {
		try {
			// Blocks until the response arrives or a 5-second timeout fails.
			state.response = client.execute(request);

			if (state.response != null) {
				if (state.response.getStatusLine().getStatusCode() == 200) {

					try {
						// Only the rows that were sent; rows inserted during the upload stay.
						state.cache.database.delete("logs", "id <= ?", new String[] { String.valueOf(state.lastId) });
						if (state.cache.listener != null) {
							LogListener listener = state.cache.listener;
						}
					} catch (Exception e) {
						if (state.cache.listener != null) {
							LogListener listener = state.cache.listener;
						}
						// If deletion fails, the rows stay and are sent again by the next flush.
						e.printStackTrace();
					}
				} else {
					if (state.cache.listener != null) {
						LogListener listener = state.cache.listener;
					}
				}
			} else {
				if (state.cache.listener != null) {
					LogListener listener = state.cache.listener;
				}
			}
		} catch (ClientProtocolException e) {
			if (state.cache.listener != null) {
				LogListener listener = state.cache.listener;
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (state.cache.listener != null) {
				LogListener listener = state.cache.listener;
			}
			e.printStackTrace();
		}

		// Reached after every handled outcome, which lets the next flush start.
		state.cache.uploading = false;
	}
}
