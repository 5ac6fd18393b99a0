/*
 * Chrome client for a web view that copies each JavaScript console message into the app log under
 * the owning AnnouncementFragment's tag.
 */
package com.lanverio.cleanwifi.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.lanverio.mao.log.Logger;

final class ConsoleLogChromeClient extends WebChromeClient {
    final AnnouncementFragment fragment;
    ConsoleLogChromeClient(AnnouncementFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        // Logs first, then returns the default handler's result, so the platform's own console
        // handling still applies.
        Logger.logInfo("PROJX", this.fragment.tag, "console : " + cm.message());
        return super.onConsoleMessage(cm);
    }
}
