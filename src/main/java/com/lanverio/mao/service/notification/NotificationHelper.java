/*
 * Builds a view intent for a downloaded URL and posts or removes a status-bar notification for it
 * under the id held in NotificationInfo.kind. The constructor does all the setup: it appends the
 * page number to the URL, fills the intent with the MIME type and extras, and records the URL,
 * title and page URL through AgentPrefs. Each show and progress method then routes through
 * postNotification, which wraps the given intent in a PendingIntent.
 */
package com.lanverio.mao.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanverio.mao.agent.AgentPrefs;

public final class NotificationHelper {

    private NotificationInfo info;
    private Context context;
    private NotificationManager manager;
    private Intent intent;
    private Notification notification;
    private int progress;


    public NotificationHelper(NotificationInfo info, Context context) {
        this.info = info;
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String url = this.info.url;
        // A page number of 3 turns "file.pdf" into "file.pdf @3", while zero or negative numbers
        // leave the URL unchanged; the same altered string is both the intent data and the value
        // saved to AgentPrefs.
        if(this.info.pageNumber > 0) {
            url += " @" + this.info.pageNumber;
        }

        Uri uri = Uri.parse(url);
        String mimeType = this.info.mimeType;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("COOKIE", this.info.cookie);
        intent.putExtra("PAGE_URL", this.info.pageUrl);
        intent.putExtra("TITLE", this.info.title);

        AgentPrefs.setTextB010(url);
        AgentPrefs.setTextB011(this.info.title);
        AgentPrefs.setTextB012(this.info.pageUrl);
        AgentPrefs.setOptionB009(true);

        this.intent = intent;
    }

    private void postNotification(Intent intent) {
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // Reusing info.kind as the notification id makes each post replace the previous entry
        // instead of adding a new one, and cancel removes it by the same id.
        manager.notify(info.kind, notification);
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        String title = this.info.title;

        this.postNotification(intent);
    }

    public final void showWaiting() {
        this.postNotification(intent);

    }

    public final void showError() {
        this.postNotification(null);
    }

    public final void showCompleted() {
        this.progress = this.info.maxProgress;
        String title = this.info.title;

        this.postNotification(intent);
    }

    public final void cancel() {
        manager.cancel(info.kind);
    }

}
