/*
 * Opens and versions the summary database file for DailySummaryDatabase. A new file gets the full
 * table from DailySummaryDatabase.createTableSql, while a version 1 file gains the traffic and
 * auto-wifi columns.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

final class DailySummaryHelper extends SQLiteOpenHelper {

    private final String logTag = "XDailySummaryDatabaseHelper@" + Integer.toHexString(hashCode());

    public DailySummaryHelper(Context context, String dbName) {
        // Schema version 2: a file stored at a lower version triggers onUpgrade, and one stored at
        // a higher version triggers onDowngrade.
        super(context, dbName, null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AgentLog.logWarning("PROJX", logTag, "onCreate");
        db.execSQL(DailySummaryDatabase.createTableSql);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
        AgentLog.logWarning("PROJX", logTag, "Downgrading from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // The table statement uses IF NOT EXISTS, so an existing summary table and its rows stay
        // as they are. Overriding this method also stops SQLiteOpenHelper's default downgrade
        // exception.
        onCreate(db);
        DebugReporter.report("Downgrading from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
        AgentLog.logWarning("PROJX", logTag, "Upgrading from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");


        // Only the 1 to 2 step changes the schema. ADD COLUMN keeps existing rows and fills the
        // three new columns with their default 0.
        if(oldVersion == 1 && newVersion == 2)
        {
            db.execSQL("ALTER TABLE summary ADD COLUMN "+DailySummaryColumn.wifiTraffic.name()+" LONG DEFAULT 0");
            db.execSQL("ALTER TABLE summary ADD COLUMN "+DailySummaryColumn.cellTraffic.name()+" LONG DEFAULT 0");
            db.execSQL("ALTER TABLE summary ADD COLUMN "+DailySummaryColumn.sumAutoWifiOn.name()+" INT DEFAULT 0");

        }
    }
}
