/*
 * Opens the myfilist database at schema version 4 for MyWifiDatabase and moves older files
 * forward. onUpgrade adds the name, registdate and type columns. It then copies labels and
 * registration times from a serialized list file into matching rows. Finally it deletes rows whose
 * ssid MyWifiDatabase.isValidSsid rejects and removes those ssids from the speed store. Columns
 * are added before either later step because both read or write them.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.ui2.myfi.MyfiEntry;
import com.lanverio.mao.ui2.myfi.ObjectFileReader;

import java.util.ArrayList;

final class MyFiDatabaseHelper extends SQLiteOpenHelper {
	private final String logTag = "XMyFiDatabaseHelper@" + Integer.toHexString(hashCode());
	private static final int DATABASE_VERSION = 4;

	/**
	 * Kept for migrateFromPrefs, which needs a Context to read the list file during onUpgrade.
	 */
	private Context ctx;

	public MyFiDatabaseHelper(Context context, String dbFileName) {
		super(context, dbFileName, null, DATABASE_VERSION);
		ctx = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		AgentLog.logWarning("PROJX", logTag, "onCreate");
		db.execSQL(MyWifiDatabase.createTableSql);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", logTag, "Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// onCreate uses CREATE TABLE IF NOT EXISTS, so an existing myfilist table and its rows
		// stay in place.
		onCreate(db);
		DebugReporter.report("Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", logTag, "Upgrading from version " + oldVersion + " to " + newVersion);
		if (oldVersion == 1 && newVersion == 2) {
			// modify table
			db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.name.name() + " TEXT");
			db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.registdate.name() + " LONG");
			// migration
			migrateFromPrefs(ctx, db);
		} else if (oldVersion == 2 && newVersion == 3) {
			// modify table
			db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.type.name() + " INTEGER DEFAULT 0");
			removeInvalidEntries(db);
		} else if (newVersion == 4) {
			try {
				db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.name.name() + " TEXT");
			} catch (SQLException e) {
				if (AgentConfig.isDebug()) {
					AgentLog.logDebug("PROJX", logTag, "name already exists");
				}
			}
			try {
				db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.registdate.name() + " LONG");
			} catch (SQLException e) {
				if (AgentConfig.isDebug()) {
					AgentLog.logDebug("PROJX", logTag, "registdate already exists");
				}
			}
			try {
				db.execSQL("ALTER TABLE myfilist ADD COLUMN " + MyWifiColumn.type.name() + " INTEGER DEFAULT 0");
			} catch (SQLException e) {
				if (AgentConfig.isDebug()) {
					AgentLog.logDebug("PROJX", logTag, "type already exists");
				}
			}

			// migration
			migrateFromPrefs(ctx, db);

			// purge invalid entries
			removeInvalidEntries(db);
		}
	}

	private static Cursor queryByColumn(SQLiteDatabase db, String column, String value) {
		// Returns null when column or value is null; otherwise the caller must close the returned
		// cursor.
		if (column != null && value != null) {
			return db.query("myfilist", null, column + "=?", new String[] { value }, null, null, null);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void migrateFromPrefs(Context context, SQLiteDatabase db) {
		/*
		 * migrate current entries
		 */
		String fileName = "StoreApPrefs";
		// ObjectFileReader reads a serialized list of MyfiEntry from this file; a null result
		// skips migration.
		ArrayList<MyfiEntry> storeAp = (ArrayList<MyfiEntry>) ObjectFileReader.read(context, fileName);
		Cursor c = null;
		if (storeAp != null) {
			for (MyfiEntry entry : storeAp) {
				// A bssid match overwrites bssid, ssid, name and registdate on that row. The
				// update runs whatever the cursor holds, and changes no row when none matches.
				if (entry.bssid != null && (c = queryByColumn(db, MyWifiColumn.bssid.name(), entry.bssid)) != null) {
					ContentValues values = new ContentValues();
					values.put(MyWifiColumn.bssid.name(), entry.bssid);
					values.put(MyWifiColumn.ssid.name(), entry.ssid);
					values.put(MyWifiColumn.name.name(), entry.label);
					values.put(MyWifiColumn.registdate.name(), entry.time);
					if (AgentConfig.isDebug()) {
						AgentLog.logError("PROJX", logTag, "updated by bssid: " + entry.bssid + " " + entry.ssid + " " + entry.label + " " + entry.time);
					}
					db.update("myfilist", values, MyWifiColumn.bssid.name() + "=?", new String[] { entry.bssid });
					c.close();
				}
				// Next, every row sharing the entry's ssid gets its label and time, whatever its
				// bssid. Each loop pass repeats the same ssid-keyed update, once per matching row.
				if (entry.ssid != null && (c = queryByColumn(db, MyWifiColumn.ssid.name(), entry.ssid)).moveToFirst()) {
					do {
						ContentValues values = new ContentValues();
						values.put(MyWifiColumn.name.name(), entry.label);
						values.put(MyWifiColumn.registdate.name(), entry.time);
						if (AgentConfig.isDebug()) {
							AgentLog.logError("PROJX", logTag, "updated by ssid: " + entry.bssid + " " + entry.ssid + " " + entry.label + " " + entry.time);
						}
						db.update("myfilist", values, MyWifiColumn.ssid.name() + "=?", new String[] { entry.ssid });
					} while (c.moveToNext());
				}
				// The ssid cursor is closed only when it was opened, that is, when ssid is
				// non-null.
				if (entry.ssid != null) {
					c.close();
				}
			}
			storeAp.clear();
		}
	}

	private void removeInvalidEntries(SQLiteDatabase db) {
		ArrayList<MyFiEntry> removeSSID = new ArrayList<MyFiEntry>();
		Cursor cursor = db.query("myfilist", null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				String ssid = cursor.getString(cursor.getColumnIndex(MyWifiColumn.ssid.name()));
				String bssid = cursor.getString(cursor.getColumnIndex(MyWifiColumn.bssid.name()));
				String name = cursor.getString(cursor.getColumnIndex(MyWifiColumn.name.name()));
				long registDate = cursor.getLong(cursor.getColumnIndex(MyWifiColumn.registdate.name()));
				// type is stored as a MyFiType ordinal, so the enum's order decides the mapping,
				// and a value outside its range throws ArrayIndexOutOfBoundsException.
				MyFiType type = MyFiType.values()[cursor.getInt(cursor.getColumnIndex(MyWifiColumn.type.name()))];
				boolean valid = MyWifiDatabase.isValidSsid(ssid);
				if (!valid) {
					removeSSID.add(new MyFiEntry(bssid, ssid, name, registDate, type));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// One report lists all removed entries, each on its own line in MyFiEntry's string form.
		if (removeSSID.size() > 0) {
			String info = "";
			for (MyFiEntry entry : removeSSID) {
				info += entry + "\n";
			}
			if (AgentConfig.isDebug()) {
				AgentLog.logError("PROJX", logTag, "[Delete invalid MyFi]\n" + info);
			}
			DebugReporter.report("[Delete invalid MyFi]\n" + info);
		}
		// Deletes run after the cursor is closed. Each one removes every row with that ssid, and
		// the same ssid is also dropped from the speed store.
		for (MyFiEntry entry : removeSSID) {
			db.delete("myfilist", MyWifiColumn.ssid.name() + "=?", new String[] { entry.ssid });
			AgentDatabases.getSpeedStore().removeBySsid(entry.ssid);
		}
	}
}
