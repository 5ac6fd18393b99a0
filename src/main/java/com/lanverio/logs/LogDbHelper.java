/*
 * Opens the log database and creates the logs table, which has an autoincrement id and a text
 * column, when the file is first made.
 */
package com.lanverio.logs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class LogDbHelper extends SQLiteOpenHelper {
	final LogCache cache;

	public LogDbHelper(final LogCache cache, final Context context) {
		// The file name comes from the cache's dbName. At schema version 1, onUpgrade runs only if
		// that number is raised.
		super(context, cache.dbName, null, 1);
		this.cache = cache;
	}

	@Override
	public final void onCreate(final SQLiteDatabase database) {
		String sql = "CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT);";

		database.execSQL(sql);
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase database,
			final int oldVersion, final int newVersion) {
		String sql_create = "CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT);";
		database.execSQL("CREATE TABLE IF EXISTS " + sql_create);
		database.execSQL(sql_create);
	}
}
