/*
 * Names the columns of the myfilist table, used directly as SQL column names.
 */
package com.lanverio.mao.agent.scan.db;

enum MyWifiColumn {
	bssid,
	ssid,
	name,
	registdate,
	type
}
