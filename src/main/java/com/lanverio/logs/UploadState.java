package com.lanverio.logs;

import org.apache.http.HttpResponse;

/**
 * Shared between flush and the uploader thread. response is volatile so both threads see it.
 */
final class UploadState {
	final LogCache cache;
    volatile HttpResponse response;
    /** id of the last row in the batch; rows inserted after it are not deleted. */
    long lastId;

	UploadState(final LogCache cache) {
		this.cache = cache;
        this.response = null;
	}
}
