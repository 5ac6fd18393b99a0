/*
 * Volley error handler for the latest-ids request; it sends the error message to the owning
 * NoticeChecker's current callback, tagged "Latest".
 */
package com.lanverio.mao.ui2.notice;

import com.lanverio.mao.log.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LatestErrorListener implements Response.ErrorListener{
	final NoticeChecker checker;
	
	LatestErrorListener(NoticeChecker checker) {
		super();
		this.checker=checker;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		try{
			if(checker.callback!=null){
				checker.callback.onError("Latest", error.getMessage());
			}
		}catch(Throwable t){
			Logger.logErrorTrace("PROJX", checker.tag, t);
		}
	}
}
