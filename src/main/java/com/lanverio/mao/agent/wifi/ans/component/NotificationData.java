package com.lanverio.mao.agent.wifi.ans.component;

import android.content.Intent;

/**
 * What one notification post needs: id, flags (16 auto-cancels, 34 stays), a debug title, the
 * title and description, the small icon and the intent behind it.
 */
final class NotificationData {
	final int id;
	final int flags;
	final String debugTitle;
	final String title;
	final String description;
	final int icon;
	final Intent intent;

	NotificationData(int id, int flags, String debugTitle, String title, String description, int icon, Intent intent) {
		this.id = id;
		this.flags = flags;
		this.debugTitle = debugTitle;
		this.title = title;
		this.description = description;
		this.icon = icon;
		this.intent = intent;
	}
}
