/*
 * SQLite helper for the applimit table at schema version 1. onCreate builds the table with a
 * unique packageName and version bounds defaulting to 0, and onUpgrade drops and recreates it.
 */
package com.lanverio.mao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.log.Logger;

/**
 * App Limit open helper
 */
final class AppLimitOpenHelper extends SQLiteOpenHelper {
    private final String tag = "APDatabaseOpenHelper@" + Integer.toHexString(hashCode());
    

    public AppLimitOpenHelper(final Context context, final String dbName) {
        // Version 1 is the schema version; raising it makes existing databases go through
        // onUpgrade.
        super(context, dbName, null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS applimit" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " packageName TEXT NOT NULL UNIQUE," +
                "beginDate TEXT," +
                " expireDate TEXT," +
                " minVersionCode" + " INTEGER DEFAULT 0," +
                " maxVersionCode" + " INTEGER DEFAULT 0," +
                " apiKey TEXT" +
                ");");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db,
                                final int oldVersion, final int newVersion) {
        Logger.logWarning("PROJX", tag, "Upgrading from version " +
                oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        // Stored limits are not migrated: the table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS applimit");
        onCreate(db);
    }
}
