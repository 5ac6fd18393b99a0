/*
 * Page names that EventLogger logs as pgName through name(); Guide gets a page number appended.
 */
package com.lanverio.cleanwifi;

public enum PageName {
	SettingAbout,
	SettingNoti,
	SettingMyFi,
	SettingEtc,
	Announcement,
	Boosting,
	Guide,
	SettingMaxWiFi,
	Stats
}
