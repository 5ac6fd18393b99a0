/*
 * Creates and versions appusagedata.db, taking the table schema from
 * AppUsageDatabase.CREATE_TABLE_SQL. An upgrade whose target is version 17 adds the three keyapp
 * columns to the existing table and keeps its rows, despite the log text. The trailing onCreate
 * call creates the table only if it is missing, because the statement uses IF NOT EXISTS. No
 * downgrade handler is defined, so SQLiteOpenHelper's default, which throws, applies.
 */
package com.lanverio.mao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.log.Logger;

final class AppUsageOpenHelper extends SQLiteOpenHelper {
    private final String tag = "APDatabaseOpenHelper@" + Integer.toHexString(this.hashCode());

    public AppUsageOpenHelper(Context context, String name) {
        super(context, name, null, 17);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(AppUsageDatabase.CREATE_TABLE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logWarning("PROJX", tag, "Upgrading from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");

        if (oldVersion < newVersion) {
            if (newVersion == 17) {
                db.execSQL("ALTER TABLE appusage ADD COLUMN keyappplayedtime LONG DEFAULT 0");
                db.execSQL("ALTER TABLE appusage ADD COLUMN keyappwifidataused LONG DEFAULT 0");
                db.execSQL("ALTER TABLE appusage ADD COLUMN keyappcelldataused LONG DEFAULT 0");
            }
        }
        onCreate(db);
    }
}
