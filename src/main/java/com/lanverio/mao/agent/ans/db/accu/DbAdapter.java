/*
 * Wraps a DbHelper built from one DbRecord to count rows, query the table, log open and close, and
 * export rows to a CSV file. Query methods return a cursor already on its first row, or null, and
 * the caller must close it; exportCsv closes the cursor it gets from queryAll.
 */
package com.lanverio.mao.agent.ans.db.accu;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class DbAdapter
{
	private final String TAG = "DB_Adapter@" + Integer.toHexString(hashCode());
	
	private final Context 		context;
	private final DbHelper 		helper;
	
	public DbAdapter(Context context, DbRecord record)
	{
		this.context = context;
		helper = new DbHelper(context, record);
	}
	
	/**
	 * Logs the table name and row count only in debug mode; an SQLiteException from countRows is
	 * reported, not thrown.
	 */
	public final void logOpen()
	{
		try
		{
			if (AgentConfig.isDebug())
				AgentLog.logDebug("PROJX", TAG, "open " + helper.getRecord().getTableName() + " rows=" + countRows());
		}
		catch (SQLiteException e)
		{
			DebugReporter.reportError("DB_Adapter", e, 1020201000L);
		}
	}
	
	public final void logClose()
	{
		try
		{
			if (AgentConfig.isDebug())
				AgentLog.logDebug("PROJX", TAG, "close " + helper.getRecord().getTableName());
			helper.close();
		}
		catch (SQLiteException e)
		{
			DebugReporter.reportError("DB_Adapter", e, 1020201000L);
		}
	}
	
	public final SQLiteDatabase getWritableDb()
	{
		return helper.getWritableDatabase();
	}
	
	public final long countRows()
	{
		// Opens a readable database if needed. Any SQLiteException propagates to the caller, and
		// logOpen catches it.
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), helper.getRecord().getTableName());
	}
	
	public final Cursor queryLike(String column, String value)
	{
		try
		{
			SQLiteDatabase roDb = helper.getReadableDatabase();
			// Only value is bound as a parameter, so it may contain the % or _ wildcards. The
			// column name is pasted into the WHERE clause, so it must be a real column name.
			Cursor cursor = roDb.query(helper.getRecord().getTableName(), helper.getRecord().getColumns(), column + " LIKE ?", new String[]{value}, null, null, null);
			if (cursor != null)
			{
				// A cursor with no rows is closed and null is returned, so a non-null result
				// always has a current row.
				if (cursor.moveToFirst())
					return cursor;
				else
				{
					cursor.close();
					return null;
				}
			}						
		}
		catch (SQLiteException e)
		{
			DebugReporter.reportError("DB_Adapter", e, 1020201000L);
		}
			
		return null;
	}
	
	public final Cursor queryAll()
	{
		try
		{
			SQLiteDatabase roDb = helper.getReadableDatabase();
			Cursor cursor = roDb.query(helper.getRecord().getTableName(), helper.getRecord().getColumns(), null, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
					return cursor;
				else
				{
					cursor.close();
					return null;
				}
			}						
		}
		catch (SQLiteException e)
		{
			DebugReporter.reportError("DB_Adapter", e, 1020201000L);
		}
			
		return null;
	}
	
	public static String getCsvPath(Context context){
		// getExternalFilesDir returns null when external storage is not available; then no path is
		// returned and exportCsv writes nothing.
		File rootDir = context.getExternalFilesDir(null);
		if(rootDir != null) {
			return rootDir.getAbsolutePath() + File.separator + "mao_db_v1.csv";
		}
		
		return null;
	}
	
	/**
	 * Overwrites the CSV file with a header line, then writes one line per row with its zero-based
	 * index first. Only IOException is caught here.
	 */
	public final void exportCsv(int limit)
	{
		try
		{
			long startMs = System.currentTimeMillis();
			
			long count = countRows();
			String path = getCsvPath(context);
			if (path != null)
			{
				Cursor cursor = queryAll();
				if (cursor != null)
				{
					BufferedWriter writer = null;
					try
					{
						writer = new BufferedWriter(new FileWriter(path, false));
						// Rows are read with ApRecord's loadFromCursor and toCsv, and the header
						// comes from ApRecord.columnNames, not from the helper's record.
						ApRecord accuRecord = new ApRecord();					
						
						writer.write("number,");
						for (int i = 0; i < ApRecord.columnNames.length; i++)
							writer.write(ApRecord.columnNames[i] + ",");
						
						writer.newLine();
						writer.flush();
						
						// 0 means no limit
						if (limit == 0)
							limit = Integer.MAX_VALUE;
						
						// The loop stops at the first of three limits: the count taken before the
						// query, the limit, or a failed move. For example, count 5 and limit 3
						// write rows 0 to 2, and limit 0 writes all 5.
						for (int i = 0; i < count && i < limit && cursor.moveToPosition(i); i++)
						{
							accuRecord.loadFromCursor(cursor);
							writer.write(i + ",");
							writer.write(accuRecord.toCsv());
							writer.newLine();
							writer.flush();
						}
					}
					finally
					{
						// The cursor and writer are closed even if a write throws, and the
						// IOException still reaches the outer catch.
						cursor.close();
						if (writer != null)
							writer.close();
					}
					
					long duration = System.currentTimeMillis() - startMs;
					AgentLog.logDebug("PROJX", TAG, "profile write " + (duration + "ms for " + count));
				}
			}
		}
		catch (IOException e)
		{
			AgentLog.logException("PROJX", TAG, e);
		}
	}
}
