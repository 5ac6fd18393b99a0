/*
 * Holds one shared reference to each agent store, each obtained through that store's own
 * getInstance call with a single application Context. init records the Context and then creates
 * every store eagerly. Each getter creates its store lazily on first use and returns the cached
 * reference afterward. init must run before any getter first creates a store, because the getters
 * pass the stored Context.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.Context;

public final class AgentDatabases {

    /**
     * Set only by init; every getInstance call in this class receives it.
     */
    private static Context appContext;

    // AGENT DATABASE INSTANCE
    private static ApDatabase bssidStore;
    
    /**
     * Has no getter, so only init creates it and it stays null until init runs.
     */
    private static WeekApDatabase weekApDatabase;
    private static DailySummaryDatabase connectionStore;
    private static AppSummaryDatabase trafficStore;
    private static EventDatabase weekStatStore;
    private static LocationDatabase speedStore;
    private static DailyApDatabase dailyApDatabase;
    private static MyWifiDatabase scanStore;
    
	public static void init(Context context) {
		appContext = context;
        // The Context is stored first because each getter below reads it when it creates its
        // store.
        bssidStore = getBssidStore();
        if(weekApDatabase == null) { weekApDatabase = WeekApDatabase.getInstance(appContext); }
        dailyApDatabase = getDailyApDatabase();
		trafficStore = getTrafficStore();
        connectionStore = getConnectionStore();
        weekStatStore = getWeekStatStore();
        speedStore = getSpeedStore();
        scanStore = getScanStore();
	}
	
	public static ApDatabase getBssidStore() {
		if(bssidStore == null) { bssidStore = ApDatabase.getInstance(appContext); }
		return bssidStore;
	}
	
	public static DailyApDatabase getDailyApDatabase() {
		if(dailyApDatabase == null) { dailyApDatabase = DailyApDatabase.getInstance(appContext); }
		return dailyApDatabase;
	}
	
	public static DailySummaryDatabase getConnectionStore() {
		if(connectionStore == null) { connectionStore = DailySummaryDatabase.getInstance(appContext); }
		return connectionStore;
	}
	
	public static AppSummaryDatabase getTrafficStore() {
		if(trafficStore == null) { trafficStore = AppSummaryDatabase.getInstance(appContext); }
		return trafficStore;
	}
	
	public static EventDatabase getWeekStatStore() {
		if(weekStatStore == null) { weekStatStore = EventDatabase.getInstance(appContext); }
		return weekStatStore;
	}
	
	public static LocationDatabase getSpeedStore() {
		if(speedStore == null) { speedStore = LocationDatabase.getInstance(appContext); }
		return speedStore;
	}
	
	public static MyWifiDatabase getScanStore() {
		if(scanStore == null) { scanStore = MyWifiDatabase.getInstance(appContext); }
		return scanStore;
	}
}
