/*
 * Base class for table-mapped records. Subclasses supply the database name, table, version, schema
 * and column list, and they reuse the shared handling of _id, _tsInsert and _tsUpdate for cursors,
 * ContentValues and CSV. A subclass schema must start with BASE_SCHEMA inside its parentheses, and
 * its column list with BASE_COLUMNS, so that fromCursor finds these columns.
 */
package com.lanverio.mao.agent.ans.db.accu;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanverio.mao.device.DateUtil;

/**
 * class which map database table schema to class
 */
@SuppressWarnings("unused")
public abstract class DbRecord
{
	public static final String 	BASE_SCHEMA 	= BaseColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
												  BaseColumn._tsInsert + " INTEGER," +
												  BaseColumn._tsUpdate + " INTEGER";
	public static final String[] BASE_COLUMNS	=  (new String[] {BaseColumn._id.name(), BaseColumn._tsInsert.name(), BaseColumn._tsUpdate.name()});
	
	public long					rowId;
	public long					tsInsert;
	public long					tsUpdate;

	public abstract void 		reset(); 
	
	public abstract String   	getDbName();
	public abstract String   	getTableName();
	public abstract int      	getVersion();
	public abstract String   	getSchema();
	public abstract String[] 	getColumns();

	/**
	 * create content value from db row (base schema included) 
	 * @return
	 */
	public abstract ContentValues toContentValues();
	
	/**
	 * Gives subclasses the first three CSV fields, each followed by a comma, so they can append
	 * their own fields.
	 */
	protected final StringBuilder csvPrefix()
	{
		return (new StringBuilder())
			   .append(rowId).append(',')
			   .append(DateUtil.formatDate(tsInsert, "yyyy-MM-dd kk:mm:ss")).append(',')
			   .append(DateUtil.formatDate(tsUpdate, "yyyy-MM-dd kk:mm:ss")).append(',');
	}
	
	protected final void fromCursor(Cursor cursor)
	{
		rowId 			= cursor.getLong(cursor.getColumnIndex(BaseColumn._id.name()));
		tsInsert		= cursor.getLong(cursor.getColumnIndex(BaseColumn._tsInsert.name()));
		tsUpdate 		= cursor.getLong(cursor.getColumnIndex(BaseColumn._tsUpdate.name()));
	}
	
	/**
	 * _id is left out, so SQLite assigns it through AUTOINCREMENT when the row is inserted.
	 */
	protected final ContentValues toBaseValues()
	{
		ContentValues values = new ContentValues();
		values.put(BaseColumn._tsInsert.name(), tsInsert);
		values.put(BaseColumn._tsUpdate.name(), tsUpdate);
		
		return values;
	}
}
