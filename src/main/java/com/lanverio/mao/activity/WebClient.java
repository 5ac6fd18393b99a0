/*
 * WebView client holding its WebViewActivity that hands every URL-loading decision unchanged to
 * the default WebViewClient behavior.
 */
package com.lanverio.mao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebClient extends WebViewClient {
	final WebViewActivity activity;
	
	
	WebClient(WebViewActivity activity) {
		super();
		this.activity = activity;
	}
	
	
	@Override
	public final boolean shouldOverrideUrlLoading(
			WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	
}
