package com.lanverio.mao.agent.scan.db;

/**
 * One registered network of the MyFi list, matching a row of myfilist in MyWifiDatabase.
 */
public final class MyFiEntry {
	public String bssid;
	public String ssid;
	public String name;
	public long registeredDate;
	public MyFiType type;

	/**
	 * Leaves every field at its default so loadCache can fill the fields from a row.
	 */
	public MyFiEntry() {
	}

	public MyFiEntry(String bssid, String ssid, String name, long registeredDate, MyFiType type) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.name = name;
		this.registeredDate = registeredDate;
		this.type = type;
	}

	@Override
	public final String toString() {
		return this.bssid + " " + this.ssid + " " + this.name + " " + this.registeredDate + " " + this.type;
	}
}
