/*
 * Parses the reply to the latest request into an int array of ids and hands it to the checker's
 * callback.
 */
package com.lanverio.mao.ui2.notice;

import android.util.Log;

import com.lanverio.mao.log.Logger;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class LatestSuccessListener implements Response.Listener<JSONObject>{
	final NoticeChecker checker;
	
	LatestSuccessListener(NoticeChecker checker) {
		super();
		this.checker=checker;
	}

	@Override
	public final void onResponse(JSONObject response) {
		try{
			// "data" must be an array of integers; {"data":[7,3]} gives ids {7,3} in that order,
			// and an empty array gives a zero-length array.
			JSONArray data=response.getJSONArray("data");	
			int[] ids=new int[data.length()];
			for(int i=0;i<data.length();i++){
				ids[i]=data.getInt(i);
			}
			if(checker.callback!=null){
				checker.callback.onLatestLoaded(ids);
			}
		}catch(Exception e){
			Logger.logErrorTrace("PROJX", checker.tag, e);
			if(checker.callback!=null){
				checker.callback.onError("Latest", Log.getStackTraceString(e));
			}
		}
	}
}
