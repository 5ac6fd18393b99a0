/*
 * Creates and versions agentInfo.db for AgentInfoDatabase. Any version change, up or down, drops
 * the agentInfo table and recreates it empty, so all stored settings are lost. The getInstance
 * call that opened the database then finds the table empty and reseeds it from preferences. A
 * downgrade is also sent to DebugReporter.
 */
package com.lanverio.mao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class AgentInfoOpenHelper extends SQLiteOpenHelper {
    private final String tag = "APDatabaseOpenHelper@" + Integer.toHexString(this.hashCode());

    public AgentInfoOpenHelper(Context context, String name) {
        // Schema version 5. Changing this number runs onUpgrade or onDowngrade on the next open,
        // which wipes the table.
        super(context, name, null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // release_type has no default, so it stays NULL until setReleaseType writes it. The other
        // columns take their defaults on any insert that omits them.
        db.execSQL("CREATE TABLE IF NOT EXISTS agentInfo (enabled BOOLEAN DEFAULT TRUE,bbsupported BOOLEAN DEFAULT TRUE,redirect BOOLEAN DEFAULT TRUE,port INTEGER DEFAULT 0,agreed BOOLEAN DEFAULT FALSE,stream_open BOOLEAN DEFAULT FALSE, commercial BOOLEAN DEFAULT TRUE, release_type TEXT, policychanged BOOLEAN DEFAULT TRUE);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logWarning("PROJX", tag, "Upgrading from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS agentInfo");
        onCreate(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logWarning("PROJX", tag, "Downgrading from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS agentInfo");
        onCreate(db);
        DebugReporter.report("Downgrading from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
    }
}
