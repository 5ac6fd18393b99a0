/*
 * Names the columns of the aplist table; each constant's name() is used as the SQL column name.
 */
package com.lanverio.mao.agent.scan.db;

enum ApColumn {
	timestamp,
	weekTimestamp,
	bssid,
	ssid,
	activeDuration,
	goodFor,
	lastDisconTime,
	connectedNum, 		// connected count
	disconnectedNum, 	// disconnected count
	avgKbps,
	linkspeed,
	weekDuration,
	weekSysBytes,
	weekAvgCocoaTp,
	cellIdList,
}
