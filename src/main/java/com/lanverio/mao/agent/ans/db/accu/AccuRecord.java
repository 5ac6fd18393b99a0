/*
 * Maps one row of the dbaccu table to public fields and back. readCursor fills the base fields via
 * fromCursor and then its own fields by column name, and toContentValues adds its own columns to
 * toBaseValues. DbHelper uses the name, version and schema getters to create the table, and
 * DbAdapter queries with getColumns.
 */
package com.lanverio.mao.agent.ans.db.accu;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.DateUtil;

public final class AccuRecord extends DbRecord
{
	/**
	 * Text that follows "CREATE TABLE IF NOT EXISTS dbaccu"; the base columns come first, so _id
	 * stays the autoincrement primary key.
	 */
	private static final String SCHEMA  = "(" +
			 							   BASE_SCHEMA + "," +
									       AccuColumn.tsScanned.name() + " INTEGER," +
										   AccuColumn.tsConnected.name() + " INTEGER," +
										   AccuColumn.tsDisconnected.name() + " INTEGER," +
										   AccuColumn.targetPkgName.name() + " TEXT," +
										   AccuColumn.type.name() + " TEXT," +
										   AccuColumn.traffic.name() + " INTEGER)";
	/**
	 * Query projection; its first three entries are the base columns, and the rest follow the
	 * order used in SCHEMA.
	 */
	private static final String[] COLUMNS = {
		BASE_COLUMNS[0],
		BASE_COLUMNS[1],
		BASE_COLUMNS[2],
		AccuColumn.tsScanned.name(),
		AccuColumn.tsConnected.name(),
		AccuColumn.tsDisconnected.name(),
		AccuColumn.targetPkgName.name(),
		AccuColumn.type.name(),
		AccuColumn.traffic.name()
	};

	public long 		tsConnected;
	public long 		tsDisconnected;
	public String    	targetPkgName;
	public long 		tsScanned;
	public String       type = "";
	public long         traffic = 0;

	/**
	 * The scan, connect and disconnect dates, package, type and traffic are added only when
	 * AgentConfig.isDebug() is true; otherwise only the row id and insert/update dates are
	 * returned. Both forms end with a comma.
	 */
	public String toCsv()
	{
		return (AgentConfig.isDebug()) ? 
				csvPrefix().append(DateUtil.formatDate(tsScanned, "yyyy-MM-dd kk:mm:ss")).append(',')
						   .append(DateUtil.formatDate(tsConnected, "yyyy-MM-dd kk:mm:ss")).append(',')
                           .append(DateUtil.formatDate(tsDisconnected, "yyyy-MM-dd kk:mm:ss")).append(',')
						   .append(targetPkgName).append(',')
						   .append(type).append(',')
						   .append(traffic).append(',')
						   .toString() : 
			    csvPrefix().toString();
	}
	
	/**
	 * DbHelper.onUpgrade calls this before rerunning the create statement; the body is empty, so
	 * it changes no field.
	 */
	public void reset()
	{
		
	}

	public void	readCursor(Cursor cursor)
	{
		fromCursor(cursor);

		// Each column is found by name, so the cursor must include these columns, as a query with
		// getColumns() does; the order of the cursor's columns does not matter.
		tsScanned   		= cursor.getLong(cursor.getColumnIndex(AccuColumn.tsScanned.name()));
		tsConnected 		= cursor.getLong(cursor.getColumnIndex(AccuColumn.tsConnected.name()));
        tsDisconnected 		= cursor.getLong(cursor.getColumnIndex(AccuColumn.tsDisconnected.name()));
		targetPkgName 		= cursor.getString(cursor.getColumnIndex(AccuColumn.targetPkgName.name()));
		type                = cursor.getString(cursor.getColumnIndex(AccuColumn.type.name()));
		traffic             = cursor.getLong(cursor.getColumnIndex(AccuColumn.traffic.name()));
	}

	public ContentValues toContentValues()
	{
		ContentValues values = toBaseValues();
		values.put(AccuColumn.tsScanned.name(), tsScanned);
		values.put(AccuColumn.tsConnected.name(), tsConnected);
        values.put(AccuColumn.tsDisconnected.name(), tsDisconnected);
		values.put(AccuColumn.targetPkgName.name(), targetPkgName);
		values.put(AccuColumn.type.name(), type);
		values.put(AccuColumn.traffic.name(), traffic);
		
		return values;
	}
	
	public String getDbName()
	{
		return "dbaccu.db";
	}
	
	public String getTableName()
	{
		return "dbaccu";
	}
	
	public int getVersion()
	{
		return 1;
	}

	public String getSchema()
	{
		return SCHEMA;
	}
	
	public String[] getColumns()
	{
		return COLUMNS;
	}
}
