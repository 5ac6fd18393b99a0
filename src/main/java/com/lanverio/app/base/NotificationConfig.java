/*
 * Plain holder of the values APService.showNotification reads; the id defaults to 1 and the icon
 * is always the launcher icon.
 */
package com.lanverio.app.base;

import android.content.Intent;

import com.lanverio.cleanwifi.R;

public final class NotificationConfig
{
	public int notificationId = 1, flags, iconRes;
	public String label, title, text;
	public Intent contentIntent;

	public NotificationConfig(int flags, String label, String title, String text, Intent contentIntent)
	{
		// flags also sets the notification priority and, when 16, tap-to-dismiss in
		// showNotification.
		this.flags = flags;
		this.label = label;
		this.title = title;
		this.text = text;
		this.iconRes = R.drawable.ic_launcher;
		this.contentIntent = contentIntent;
	}
}
