/*
 * Web view client for the announcement fragment: it sends every link the page navigates to out
 * through an external VIEW intent instead of loading it in place. It also toggles the fragment's
 * progress bar around page loads and logs load errors.
 */
package com.lanverio.cleanwifi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanverio.mao.log.Logger;

final class WebViewUrlClient extends WebViewClient {

    final AnnouncementFragment fragment;

    WebViewUrlClient(AnnouncementFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logDebug("PROJX", this.fragment.tag, "shouldOverrideUrlLoading " + url);
        // Any URL scheme is handed to whatever activity handles ACTION_VIEW for it.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // With no attached activity, the URL is dropped.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().startActivity(intent);
        }
        // Returning true tells the WebView not to load the URL itself, whether or not an activity
        // was started.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bar is shown at page start and hidden at finish; both steps skip the change while
        // the fragment's progress bar is null.
        if (this.fragment.progressBar != null)
            this.fragment.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.fragment.progressBar != null)
            this.fragment.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged; the default handler still runs afterwards.
        Logger.logDebug("PROJX", this.fragment.tag, "onReceivedError "
                + errorCode + "/" + description + "/" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
