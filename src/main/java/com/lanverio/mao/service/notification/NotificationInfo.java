/*
 * Holds the details of one download notification: the values passed in, a fixed maximum progress
 * of 100, and kind, which the helper uses as the notification id and which defaults to 2.
 */
package com.lanverio.mao.service.notification;

import java.io.Serializable;

public final class NotificationInfo implements Serializable {

	public String url;
	public String title;
	public String cookie;
	public String pageUrl;
	public int pageNumber;
	public int maxProgress;
	public String mimeType;
	public int kind = 2;

	public NotificationInfo(String title, String cookie, String url, String pageUrl,
			int pageNumber, String mimeType) {
		this.title = title;
		this.cookie = cookie;
		this.url = url;
		this.pageUrl = pageUrl;
		this.pageNumber = pageNumber;
		this.maxProgress = 100;
		this.mimeType = mimeType;
	}
}
