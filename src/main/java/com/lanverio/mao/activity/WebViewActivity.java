package com.lanverio.mao.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanverio.app.base.APActivity;

/**
 * Plain web page screen. It loads the URL given as the intent data in a WebView that fills the
 * screen; links open inside it through WebClient.
 */
public class WebViewActivity extends APActivity {

	@Override
	public final String getActivityName() {
		return "WebViewActivity";
	}

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.setWebViewClient(new WebClient(this));
		setContentView(webView);

		String url = getIntent().getDataString();
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
