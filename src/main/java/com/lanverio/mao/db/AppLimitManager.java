/*
 * Keeps the list of registered apps, with expiry date, version bounds and API key, both in an
 * applimit SQLite table and in an in-memory list mirrored from it. getInstance creates the single
 * manager and opens the database. Depending on when the list was last fetched, it then either
 * schedules AppLimitFetchTask on the manager's own worker thread or loads the stored rows. The
 * fetch task calls parseAppList on a 200 reply, which replaces table and list, or loadLimits on a
 * 304. checkLimit reads only the in-memory list. close tears everything down so the next
 * getInstance starts over.
 */
package com.lanverio.mao.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.device.AesCipher;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App Limit manager class
 * <p/>
 * this will manage db
 */
public final class AppLimitManager {
    final  String           tag             = "AgentLimitDB@" + Integer.toHexString(hashCode());
    /**
     * Created by the first getInstance and cleared by close.
     */
    private static AppLimitManager instance        = null;
    Context context;
    private AppLimitOpenHelper  dbHelper;
    private SQLiteDatabase      database;
    private ArrayList           limits;
    /**
     * The constructor replaces this scheduler with a new one that it starts, and only that one is
     * used afterwards.
     */
    TaskScheduler     taskRunner = new TaskScheduler(ThreadType.WORK, "AgentLimitDB");
    /**
     * One task object reused for every attempt; each place that schedules it removes it first so
     * requests do not stack.
     */
    NamedRunnable    fetchTask;
    /**
     * errorMsg, responseCode and retryCount are written by the fetch task and parseAppList and
     * read for the failure log; getInstance resets retryCount before a fresh fetch.
     */
    String errorMsg;
    int            responseCode;
    int            retryCount;

    /**
     * Builds the helper for applimitdata.db and starts the worker thread; getInstance opens the
     * database after construction.
     */
    private AppLimitManager(final Context context) {
        this.fetchTask = new AppLimitFetchTask(this);
        this.context = context;
        this.dbHelper = new AppLimitOpenHelper(this.context, "applimitdata.db");
        this.taskRunner = new TaskScheduler(ThreadType.WORK, "AgentLimitDB");
        this.taskRunner.start();
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized AppLimitManager getInstance(final Context context) {
        if (instance == null) {
            instance = new AppLimitManager(context);
            instance.database = instance.dbHelper.getWritableDatabase();
            instance.limits = new ArrayList<AppLimit>();
            long nowTime = System.currentTimeMillis();
            long lastTime = AgentPrefs.getTimeB004();
            // A fetch time of 0 (never fetched, or the last run gave up) or one from an earlier
            // day schedules a fetch; one from today loads the stored rows. The table and list are
            // emptied first, so until a fetch succeeds checkLimit finds no entries and returns
            // false for every app.
            if (0 == lastTime || DateUtil.isDifferentDay(nowTime, lastTime)) {
                // Fetch limit list at first time or if the stored list is from another day
                instance.database.delete("applimit", null, null);
                instance.limits.clear();
                instance.retryCount = 0;
                instance.taskRunner.remove(instance.fetchTask);
                instance.taskRunner.schedule(instance.fetchTask);
            } else {
                // Database is a previous one
                instance.loadLimits();
            }
        }
        return instance;
    }

    /**
     * Shutdown.
     */
    public final void close() {
        // Cancels a pending fetch before closing the database it would write to.
        this.taskRunner.remove(this.fetchTask);
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
        if (this.limits != null) {
            this.limits.clear();
            this.limits = null;
        }
        // Clearing the singleton lets the next getInstance build a new manager with its own
        // scheduler.
        instance = null;
        this.dbHelper.close();
    }

    /**
     * Checks limit boolean.
     *
     * @param pack   the pack
     * @param apiKey the api key
     * @return true if the app's entry limits it
     */
    @SuppressLint("SimpleDateFormat")
    public final boolean checkLimit(final PackageInfo pack, final String apiKey) {
        // Entries whose package name matches, ignoring case, are checked in list order. A passing
        // entry moves on to the next, a rejecting one returns true, and an unparseable expireDate
        // returns false at once. An entry rejects when its API key differs, its expiry day has
        // begun, or versionCode exceeds maxVersionCode.
        boolean limited = true;
        boolean founded = false;
        for (Object limitObject : this.limits) {
            AppLimit limit = (AppLimit) limitObject;
            if (limit.packageName.compareToIgnoreCase(pack.packageName) != 0) {
                continue;
            }

            // === Check API key
            if (apiKey != null && limit.apiKey != null) {
                if (apiKey.compareToIgnoreCase(limit.apiKey) != 0) {
                    DebugReporter.report(pack.packageName + '/' + pack.versionName +
                            '/' + pack.versionCode + " is Limited app " +
                            "(api key =" + apiKey + ")");
                    return limited;
                }
            }

            try {
                java.util.Date now = new java.util.Date();
                // yyyyMMdd parses to midnight at the start of that day, so the entry rejects the
                // app from the start of its expiry day on. Example: maxVersionCode 120 passes
                // versionCode 120 and rejects 121. beginDate and minVersionCode are not read here.
                java.util.Date expire = new SimpleDateFormat("yyyyMMdd").parse(limit.expireDate);
                if (pack.versionCode <= limit.maxVersionCode && now.after(expire) == false) {
                    founded = true;
                    continue;
                }
                DebugReporter.report(pack.packageName + '/' + pack.versionName +
                        '/' + pack.versionCode + " is Limited app " +
                        "(expire date=" + expire.toString() + ")");
            } catch (java.text.ParseException e) {
                // An unparseable expireDate makes the result false, so the app counts as not
                // limited.
                limited = false;
            }
            return limited;
        }
        // Reached when no entry matched or every matching entry passed; only the first case is
        // reported, and both return false.
        if (founded == false) {
            DebugReporter.report(pack.packageName + '/' + pack.versionName +
                    '/' + pack.versionCode + " is not registered app ");
        }
        return false;
    }

    /**
     * Load limits.
     */
    final void loadLimits() {
        // Does nothing once the database is closed; otherwise replaces the list with every row of
        // applimit, leaving it empty when the table has no rows.
        if (this.database.isOpen()) {
            Cursor cursor =
                this.database.query("applimit", null, null, null, null, null, null);
            this.limits.clear();
            Logger.logInfo("PROJX", this.tag, "count : " + cursor.getCount());
            if (cursor.moveToFirst() == false) {
                cursor.close();
                return;
            }
            do {
                AppLimit limit = new AppLimit(this);

                limit.packageName =
                    cursor.getString(cursor.getColumnIndex("packageName"));
                limit.beginDate =
                    cursor.getString(cursor.getColumnIndex("beginDate"));
                limit.expireDate =
                    cursor.getString(cursor.getColumnIndex("expireDate"));
                limit.minVersionCode =
                    cursor.getInt(cursor.getColumnIndex("minVersionCode"));
                limit.maxVersionCode =
                    cursor.getInt(cursor.getColumnIndex("maxVersionCode"));
                limit.apiKey =
                        cursor.getString(cursor.getColumnIndex("apiKey"));

                this.limits.add(limit);
                Logger.logInfo("PROJX", this.tag, "packageName : " + limit.packageName + " beginDate : " +
                        limit.beginDate + " expireDate : " +
                        limit.expireDate + " minVersionCode : " +
                        String.valueOf(limit.minVersionCode) +
                        " maxVersionCode : " + String.valueOf(limit.maxVersionCode) + " key : " + limit.apiKey);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Decrypt and parse the json app list from an input stream.
     *
     * @param in the stream
     * @return true if the server answered with code 200
     * @throws IOException the io exception
     */
    boolean parseAppList(final InputStream in)
            throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // readLine drops line breaks, so the ciphertext is rebuilt as one unbroken string before
        // decryption; I/O and crypto errors propagate to the fetch task.
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;

        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }

        String jsonData = AesCipher.decrypt(buffer.toString());
        reader.close();

        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            int code = jsonObj.getInt("code");
            // Code 200 with an empty appList returns true but keeps the current list and table.
            if (Integer.valueOf(code) == 200) {
                JSONArray appList = jsonObj.getJSONArray("appList");

                if (appList.length() > 0) {
                    this.limits.clear();
                    this.database.delete("applimit", null, null);
                    // looping through all apps
                    for (int i = 0; i < appList.length(); i++) {
                        // A missing key makes get throw JSONException, caught below; a value of
                        // another JSON type throws ClassCastException from the cast, which reaches
                        // the fetch task.
                        JSONObject obj = (JSONObject) appList.get(i);
                        String packageName = (String) obj.get("packageName");
                        String beginDate = (String) obj.get("beginDate");
                        String expireDate = (String) obj.get("expireDate");
                        Integer minVersionCode = (Integer) obj.get("minVersionCode");
                        Integer maxVersionCode = (Integer) obj.get("maxVersionCode");
                        String key  = (String)obj.get("apiKey");

                        AppLimit limit = new AppLimit(this);

                        limit.packageName = packageName;
                        limit.beginDate = beginDate;
                        limit.expireDate = expireDate;
                        limit.minVersionCode = minVersionCode;
                        limit.maxVersionCode = maxVersionCode;
                        limit.apiKey = key;

                        this.limits.add(limit);
                        Logger.logInfo("PROJX", this.tag, "packageName : " + limit.packageName + " beginDate : " +
                                limit.beginDate + " expireDate : " +
                                limit.expireDate + " minVersionCode : " +
                                String.valueOf(limit.minVersionCode) +
                                " maxVersionCode : " + String.valueOf(limit.maxVersionCode) + " key : " + limit.apiKey);

                        if (this.database != null) {
                            ContentValues values = new ContentValues();
                            values.put("packageName", limit.packageName);
                            values.put("beginDate", limit.beginDate);
                            values.put("expireDate", limit.expireDate);
                            values.put("minVersionCode", limit.minVersionCode);
                            values.put("maxVersionCode", limit.maxVersionCode);
                            values.put("apiKey", limit.apiKey);
                            // packageName is UNIQUE in the table, so a duplicate in the reply
                            // makes insertOrThrow throw. The exception reaches the fetch task's
                            // catch after earlier entries were already stored.
                            this.database.insertOrThrow("applimit", null, values);
                        }
                    }
                }
                return true;
            } else {
                // Any other code stores the server's msg in errorMsg for the failure log and
                // returns false, which triggers a retry.
                String msg = jsonObj.getString("msg");
                this.errorMsg = msg;
            }
        } catch (org.json.JSONException e) {
            // Malformed JSON is logged and returns false the same way.
            Logger.logWarning("PROJX", this.tag, e.toString());
            this.errorMsg = e.toString();
        }
        return false;
    }
}
