/*
 * Singleton implementation of UsageDataAccess that forwards per-package usage, permission and
 * key-app queries to a shared AppUsageDatabase. That database is opened on the first initialize
 * and closed when flushChanges balances the last one. While it is not open, each query returns a
 * fixed fallback value. Queries about the agent's own package, and the release type and global
 * times, are answered from AgentPrefs instead. getInstance always returns the same object, whose
 * synchronized methods guard the static fields.
 */
package com.lanverio.mao.db;

import android.content.Context;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

/**
 * Agent database
 * <p/>
 * this is singleton class database manager
 */
public final class AgentDatabase implements UsageDataAccess {
    private final         String        tag               = "AgentDB@" + Integer.toHexString(hashCode());
    /**
     * Set on the first initialize and reset to null on the last flushChanges; every
     * database-backed method checks it for null before use.
     */
    private static        AppUsageDatabase limitDb           = null;
    private final static  UsageDataAccess instance          = new AgentDatabase();
    /**
     * Set on the first initialize and never cleared, so own-package answers from AgentPrefs keep
     * working after the database is closed.
     */
    private static        String          packageNameCache  = null;
    /**
     * Number of initialize calls not yet matched by flushChanges.
     */
    private static        int             openCount         = 0;

    public static UsageDataAccess getInstance() {
        return instance;
    }


    /**
     * Initialize manager
     */
    @Override
    public final synchronized void initialize(final Context context) {
        // Only the first open loads the database and package name; later opens just count. For
        // example, two initialize calls and one flushChanges leave openCount at 1 and the database
        // open.
        if (openCount == 0) {
            limitDb = AppUsageDatabase.getInstance(context);
            packageNameCache = context.getPackageName();
        }
        openCount++;
        Logger.logDebug("PROJX", tag, "opened " + openCount + " " + limitDb);
    }

    @Override
    public final synchronized void flushChanges() {
        // A flushChanges with no matching open is ignored, so the count never drops below zero.
        if (openCount > 0) {
            openCount--;
            if (openCount == 0) {
                limitDb.close();
                limitDb = null;
            }
        }
        Logger.logDebug("PROJX", tag, "closed " + openCount +" " +limitDb);
    }

    @Override
    public final synchronized void setCellAllowed(final String packageName, final boolean allowed) {
        if (limitDb != null)
            limitDb.setCellAllowed(packageName, allowed);
    }

    @Override
    public final synchronized boolean isCellAllowed(final String packageName) {
        if (limitDb != null)
            return limitDb.isCellAllowed(packageName);
        return false;
    }

    @Override
    public final synchronized boolean isBbEnabled(final String packageName) {
        // the agent's own package is always enabled
        if (packageName != null && packageName.equals(packageNameCache)) {
            return true;
        }
        if (limitDb != null)
            return limitDb.isBbEnabled(packageName);
        // With no database, every other package counts as enabled, whereas isCellAllowed defaults
        // to false.
        return true;
    }

    @Override
    public final synchronized long getPlayedTime(final String packageName, final int type) {
        if (limitDb != null)
            return limitDb.getPlayedTime(packageName, type);
        // A closed database yields -1 here, while the usage getters below yield 0.
        return -1;
    }

    @Override
    public final synchronized long getCellUsage(final String packageName, final int type) {
        // The own package, matched ignoring case, gets its figure from AgentPrefs with type passed
        // on unchecked; other packages go to the database.
        if (packageName != null && packageNameCache != null &&
                packageName.equalsIgnoreCase(packageNameCache)) {
            return AgentPrefs.getQuotaQ02(type);
        }
        if (limitDb != null) {
            // type indexes cellUsageColumns; an out-of-range type, like a closed database, yields
            // 0.
            if (type >= 0 && type < AppUsageDatabase.cellUsageColumns.length) {
                return limitDb.getCellUsage(packageName, type);
            }
        }
        return 0;
    }

    @Override
    public final synchronized long getWifiUsage(final String packageName, final int type) {
        if (packageName != null && packageNameCache != null &&
                packageName.equalsIgnoreCase(packageNameCache)) {
            return AgentPrefs.getQuotaQ01(type);
        }
        if (limitDb != null) {
            if (type >= 0 && type < AppUsageDatabase.wifiUsageColumns.length) {
                return limitDb.getWifiUsage(packageName, type);
            }
        }
        return 0;
    }

    @Override
    public final synchronized long getAgentWifiUsage(final String packageName, final int id) {
        // id is 1-based and becomes a 0-based index: with three agentWifiUsageColumns, id 3 reads
        // index 2, while id 0 or 4 yields 0. The own-package branch subtracts 1 without a range
        // check.
        if (packageName != null && packageNameCache != null &&
                packageName.equalsIgnoreCase(packageNameCache)) {
            return AgentPrefs.getQuotaQ00(id-1);
        }
        if (limitDb != null) {
            if (id > 0 && id <= AppUsageDatabase.agentWifiUsageColumns.length) {
                return limitDb.getAgentWifiUsage(packageName, id-1);
            }
        }
        return 0;
    }

    @Override
    public final synchronized void setReleaseType(final String releaseType) {
        AgentPrefs.recordUpdate(releaseType);
    }

    @Override
    public final synchronized String getReleaseType() {
        return AgentPrefs.getTextU003();
    }

    @Override
    public final synchronized long getGlobalPlayedTime() {
        return AgentPrefs.getTimeU004();
    }

    @Override
    public final synchronized void reset() { }

    /* === For the Key-App === */
    @Override
    public final synchronized long getKeyAppWifiDataUsed(final String packageName) {
        if (limitDb != null)
            return limitDb.getKeyAppWifiDataUsed(packageName);
        return 0;
    }

    @Override
    public final synchronized long getKeyAppCellDataUsed(final String packageName) {
        if (limitDb != null)
            return limitDb.getKeyAppCellDataUsed(packageName);
        return 0;
    }

    @Override
    public final synchronized long getKeyAppPlayedTime(final String packageName) {
        if (limitDb != null)
            return limitDb.getKeyAppPlayedTime(packageName);
        return 0;
    }

    /**
     * Not synchronized, unlike the other methods; it touches only AgentPrefs.
     */
    @Override
    public final long getTotalUsage() {
        return AgentPrefs.getTimeG001();
    }

    @Override
    public final synchronized long getPlayedTimeTotal() {
        if (limitDb != null) {
            return limitDb.getGlobalCellUsage();
        }
        return 0;
    }

    @Override
    public final synchronized long getPolicyChangedTime() {
        if (limitDb != null) {
            return limitDb.getGlobalWifiUsage();
        }
        return 0;
    }
}
