/*
 * Keys of the event map. EventLogger uses each constant's name() as the key, so renaming a
 * constant changes the logged key.
 */
package com.lanverio.cleanwifi;

enum LogKey {
	ALogFmt,                          
	sessionID,                        
	evtTime,
	evtCode,
	appName,                          
	prAppName,                        
	cellId,
	bWifi,
	ssid,
	bssid,
	estTP,
	apList,
	apSrchSTm,
	apSrchETm,
	apSrchRst,
	pgName,
	myfiInfo,
	chkResult
}
