/*
 * Volley error handler for the post request; it turns a 404 into an empty ItemGroup and reports
 * any other failure to the checker's callback as a "Post" error.
 */
package com.lanverio.mao.ui2.notice;

import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.model.ItemGroup;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PostErrorListener implements Response.ErrorListener{
	final NoticeChecker checker;
	
	PostErrorListener(NoticeChecker checker) {
		super();
		this.checker=checker;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		ItemGroup group;
		Logger.logDebug("PROJX", checker.tag, "onErrorResponse VolleyError");
		// Anything thrown here, including by the callback or when no network response is attached,
		// is logged and reported as a "Post" error.
		try{
			// a 404 is reported as an empty group of posts
			if(error.networkResponse.statusCode == 404){
				group=new ItemGroup();
				if(checker.callback!=null){
					checker.callback.onPostLoaded(group);
				}
			}else{
				if(checker.callback!=null){
					checker.callback.onError("Post", error.getMessage());
				}
			}
		}catch(Throwable t){
			Logger.logErrorTrace("PROJX", checker.tag, t);
			if(checker.callback!=null){
				checker.callback.onError("Post", t.getMessage());
			}
		}
	}
}
