/*
 * Names the JSON keys of each network object stored in networklist.
 */
package com.lanverio.mao.agent.scan.db;

enum NetworkColumn {
	BSSID,
	SSID,
	scannedMax,
	scannedMin
}
