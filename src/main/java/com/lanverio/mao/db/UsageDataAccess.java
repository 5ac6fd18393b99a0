/*
 * Declares reads and writes of per-app usage, played time, cellular permission and release type,
 * keyed by package name and, for usage figures, by a slot index. AppUsageDatabase has methods with
 * several of these signatures but does not declare that it implements this interface.
 */
package com.lanverio.mao.db;

import android.content.Context;

/**
 * 앱 데이터 사용 관련 정보를 주고받는 데이터베이스 인터페이스 .
 */
public interface UsageDataAccess {
    void initialize(Context context);
    void flushChanges();
    void reset();
    String getReleaseType();
    void setReleaseType(String releaseType);
    long getWifiUsage(String packageName, int slot);
    long getPlayedTime(String packageName, int slot);
    long getCellUsage(String packageName, int slot);
    void setCellAllowed(String packageName, boolean allowed);
    boolean isCellAllowed(String packageName);
    boolean isBbEnabled(String packageName);
    long getPolicyChangedTime();
    long getTotalUsage();
    long getPlayedTimeTotal();
    long getGlobalPlayedTime();
    long getAgentWifiUsage(String packageName, int slot);
    long getKeyAppPlayedTime(String packageName);
    long getKeyAppWifiDataUsed(String packageName);
    long getKeyAppCellDataUsed(String packageName);
}
