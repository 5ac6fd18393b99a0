/*
 * Wraps a NotificationHelper built from one download's details and turns task state changes into
 * notification updates. The constructor packs its arguments into a NotificationInfo, so the helper
 * exists before any other call. Progress updates and state changes are forwarded to the helper,
 * and showWaiting removes the notification.
 */
package com.lanverio.mao.service.notification;

import android.content.Context;

import com.lanverio.mao.service.TaskState;

public final class NotificationController {


    private NotificationHelper helper;

    public NotificationController(Context context, String title, String cookie, String url,
                                  String pageUrl, int pageNumber, String mimeType) {
        NotificationInfo info = new NotificationInfo(title, cookie, url, pageUrl,
                pageNumber, mimeType);
        helper = new NotificationHelper(info, context);
    }

    public final void setProgress(int progress) {
        helper.setProgress(progress);
    }

    public final void onStateChanged(TaskState state) {
        // Only WAITING, ERROR and COMPLETED change the notification; every other state falls to
        // the empty default and is ignored.
        switch (state) {
            case WAITING:
                helper.showWaiting();
                break;

            case ERROR:
                helper.showError();
                break;

            case COMPLETED:
                helper.showCompleted();
                break;

            default:
                break;
        }
    }

    public final void showWaiting() {
        helper.cancel();
    }

}
