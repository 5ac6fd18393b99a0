/*
 * Opens the record's database with its name and version and creates the table from its schema.
 * When the stored version is lower, onUpgrade calls record.reset() and runs the create statement
 * again.
 */
package com.lanverio.mao.agent.ans.db.accu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;

public final class DbHelper extends SQLiteOpenHelper
{
	private final String TAG = "DB__Helper@" + Integer.toHexString(hashCode());
	
	public final DbRecord record;

	public DbHelper(Context context, DbRecord record)
	{
		super(context, record.getDbName(), null, record.getVersion());
		this.record = record;
	}
	
	public final DbRecord getRecord()
	{
		return record;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		AgentLog.logError("PROJX", TAG, "onCreate");
		// Because of IF NOT EXISTS, the rerun from onUpgrade does nothing to an existing table,
		// which keeps its old columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + record.getTableName() + " " + record.getSchema());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		AgentLog.logError("PROJX", TAG, "onUpgrade " + oldVersion + " to " + newVersion);
		record.reset();
		onCreate(db);
	}
}
