/*
 * Sends JSON GET requests through a shared Volley queue, one for the latest notice ids and one for
 * the first page of posts, and routes the replies to listener objects that read this checker's
 * callback and tag. Both requests write the callback into one field, so a later request replaces
 * the receiver for replies still in flight. Each request is tagged with this checker, so cancel
 * drops all of them together.
 */
package com.lanverio.mao.ui2.notice;

import android.content.Context;

import com.lanverio.mao.log.Logger;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public final class NoticeChecker {
	/**
	 * The identity-hash suffix keeps log lines from different checkers apart.
	 */
	final String tag="NoticeChecker@"+Integer.toHexString(hashCode());
	public final String latestUrl="https://promote.noticeboard.example/post/api/latest?";
	public final String postUrl="https://promote.noticeboard.example/post/api/?";
	public com.android.volley.RequestQueue requestQueue;
	/**
	 * Package-private so the listeners can read it; while it is null, replies reach no one.
	 */
	com.lanverio.mao.ui2.notice.NoticeCallback callback;
	
	public NoticeChecker(Context context) {
		this.requestQueue=com.lanverio.mao.ui2.util.VolleyHolder.getInstance(context).getRequestQueue();
	}
	
	public final void cancel() {
		requestQueue.cancelAll(this);
	}
	
	public final void requestLatest(String packageName, com.lanverio.mao.ui2.notice.NoticeCallback callback) {
		this.callback=callback;
		// Display names are compared in the default locale, so a Korean device sends "ko" and a
		// French one sends "en".
		String language=java.util.Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(java.util.Locale.KOREA.getDisplayLanguage())?"ko":"en";
		String params="package="+packageName+"&category=notice&language="+language;
		Response.Listener<org.json.JSONObject> successListener=new com.lanverio.mao.ui2.notice.LatestSuccessListener(this);
		com.lanverio.mao.ui2.notice.LatestErrorListener errorListener=new com.lanverio.mao.ui2.notice.LatestErrorListener(this);
		@SuppressWarnings("unchecked")
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(com.lanverio.mao.device.ServerUrl.of(latestUrl+params), null, successListener, errorListener);
		// The tag lets cancel() find this request.
		jsonObjectRequest.setTag(this);
		requestQueue.add(jsonObjectRequest);
	}
	
	public final void requestPost(String packageName, com.lanverio.mao.ui2.notice.NoticeCallback callback) {
		this.callback=callback;
		String language=java.util.Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(java.util.Locale.KOREA.getDisplayLanguage())?"ko":"en";
		// Only the first page is ever requested.
		String params="package="+packageName+"&category=notice&language="+language+"&page=1";
		Logger.logDebug("PROJX", tag, "requestPost "+postUrl+params);
		Response.Listener<org.json.JSONObject> successListener=new com.lanverio.mao.ui2.notice.PostSuccessListener(this);
		Response.ErrorListener errorListener=new com.lanverio.mao.ui2.notice.PostErrorListener(this);
		@SuppressWarnings("unchecked")
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(com.lanverio.mao.device.ServerUrl.of(postUrl+params), null, successListener, errorListener);
		jsonObjectRequest.setTag(this);
		requestQueue.add(jsonObjectRequest);
	}
	
}
