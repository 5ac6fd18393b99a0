/*
 * Caches log records as JSON text rows in a local SQLite table and uploads them in batches. insert
 * turns a record's fields into one JSON object per row. flush reads every row into a JSON array
 * and remembers the last id read. It then hands a POST request to LogUploader on a daemon thread,
 * which deletes the sent rows on success. The uploading flag keeps a second flush from starting
 * while a batch is in flight; the uploader thread clears it.
 */
package com.lanverio.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogCache {
	private String appId = "";
	private Context context;
	String dbName;
	SQLiteDatabase database;
	LogListener listener;
	/**
	 * Volatile because the uploader thread clears it while flush reads it on the caller's thread.
	 */
	volatile boolean uploading = false;

	public LogCache(final Context context, final String appId,
			final String tableName) {
		this.context = context;
		this.appId = appId;
		this.dbName = tableName;

		// Database init
		if (database == null) {
			// dbName must already be set, because LogDbHelper uses it as the database file name.
			database = new LogDbHelper(this, this.context)
					.getWritableDatabase();
		}
	}

	public final synchronized void insert(final LogRecord values) {
		if (values == null)
			throw new RuntimeException("ContentValues is NULL");

		JSONObject jsonInfo = new JSONObject();

		try {
			ArrayList <LogField>list = values.getValues();

			if (list != null) {
				for (LogField data : list) {
					// Values are stored as text, so the number 5 becomes "5" and a null value
					// becomes "null". A repeated key overwrites the earlier one in the JSON
					// object.
					jsonInfo.put(data.key, String.valueOf(data.value));
				}
			}
		} catch (Exception e) {
			// A failure part way through still inserts a row holding the fields put so far.
			e.printStackTrace();
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("log", jsonInfo.toString());

		long row_id = -1;
		int try_cnt = 0;

		// SQLite's insert returns -1 on failure. With the pre-increment, try_cnt runs 1 to 9, so
		// there are at most nine attempts before the record is dropped without notice.
		while (row_id == -1 && ++try_cnt < 10) {
			row_id = database.insert("logs", "", contentValues);
		}
	}

	public final synchronized int count() {
		int result = 0;

		Cursor cursor = database.rawQuery("select * from logs;", null);
		cursor.moveToFirst();

		// Counts the rows by stepping the cursor through the whole table.
		while (!cursor.isAfterLast()) {
			result++;
			cursor.moveToNext();
		}

		the_end: {
			cursor.close();
		}

		return result;
	}

	// Uploads all cached logs on a background thread; the rows sent are deleted
	// when the server answers 200
	public final void flush() {
		// Returns at once while an earlier batch is still uploading.
		if (uploading == true)
			return;

		uploading = true;

		JSONArray results = new JSONArray();
		long lastId = 0;

		Cursor cursor = database.rawQuery("select * from logs;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JSONObject data = null;
			try {
				// Column 0 is the id and column 1 is the log text, in the order the table was
				// created.
				String logData = cursor.getString(1);
				if (logData != null) {
					data = new JSONObject(logData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A row with missing or unparsable text still takes a slot in the batch.
			results.put(data);
			// Ends as the id of the last row read; the uploader deletes ids up to this value.
			lastId = cursor.getLong(0);
			
			cursor.moveToNext();
		}

		the_end: {
			cursor.close();
		}

		try {
			if (results.length() > 0) {
				final UploadState state = new UploadState(LogCache.this);
				state.lastId = lastId;
				final HttpClient client = new DefaultHttpClient();

				client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
				// Connecting and waiting for data each give up after 5 seconds.
				client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
				
				final HttpPost request = new HttpPost(com.lanverio.mao.device.ServerUrl.of("https://promote.example/test/logs/" + state.cache.appId));

				request.setEntity(new StringEntity(results.toString()));
				request.setHeader("Content-type", "application/json");

				Thread thread = new Thread(new LogUploader(state, client, request));
				// A daemon thread does not keep the process alive if the upload is still running.
				thread.setDaemon(true);
				thread.start();
				
			} else {
				// An empty table sends nothing, so the flag is cleared here instead of by the
				// uploader.
				uploading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Building the request failed, so no thread will clear the flag; the rows stay for a
			// later flush.
			uploading = false;
		}
	}
	
}
