/*
 * Keeps the agent's settings in the agentInfo SQLite table, normally a single row, and mirrors
 * most columns into an in-memory DatabaseFlags object. getInstance builds one process-wide
 * instance. It opens the database through AgentInfoOpenHelper, then either loads the existing row
 * or, when the table is empty, derives values from AgentPrefs and BbPolicy and inserts them. Each
 * setter writes one column and then the matching flag field while holding the shared lock, and
 * then calls notifyListeners. Obtain the object only through getInstance, because the setters do
 * nothing until database, settings and lock are set.
 */
package com.lanverio.mao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;

/**
 * 에이전트 설정 정보를 저장하고 있는 데이터베이스 .
 */
public final class AgentInfoDatabase {
    /**
     * The hash suffix tells log lines from different instances apart.
     */
    private final String tag = "agentInfoDB@" + Integer.toHexString(this.hashCode());
    private static AgentInfoDatabase instance = null;
    private Context context;
    private AgentInfoOpenHelper helper;
    private SQLiteDatabase database;
    private DatabaseFlags settings;
    private ArrayList listeners;
    /**
     * Held by the initial load and by every setter. It is separate from the class monitor that
     * getInstance holds.
     */
    private Object lock;

    private AgentInfoDatabase(Context context) {
        super();
        this.context = context;
        helper = new AgentInfoOpenHelper(this.context, "agentInfo.db");
    }

    /**
     * Synchronized on the class, so only one thread builds the instance. The Context from the
     * first call is kept and later arguments are ignored. lock and settings are assigned before
     * the load below because it uses both.
     */
    public static synchronized AgentInfoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AgentInfoDatabase(context);
            instance.listeners = new ArrayList();
            instance.database = instance.helper.getWritableDatabase();
            instance.lock = new Object();
            instance.settings = new DatabaseFlags(instance);

            synchronized (instance.lock) {
                // When the database is not open, nothing is read or inserted, and settings keep
                // whatever values DatabaseFlags starts with.
                if (instance.database.isOpen()) {
                    Cursor c = instance.database.query("agentInfo", null, null, null, null, null, null);
                    Logger.logInfo("PROJX", instance.tag, "count : " + c.getCount());

                    // An empty table means first use or a table just recreated by the open helper.
                    // Values are then seeded from preferences and inserted as the row that the
                    // setters later update.
                    if (c.moveToFirst() != true) { // use default value
                        // AgentPrefs receives this context only when it has none, so a context set
                        // elsewhere is kept.
                        if (AgentPrefs.getContext() == null) {
                            AgentPrefs.setContext(instance.context);
                        }

                        instance.settings.dirty = AgentPrefs.isOptionB026();
                        // Any mode other than BbMode.NONE counts as supported.
                        instance.settings.closed = (BbPolicy.getMode() != BbMode.NONE) ? true : false;
                        instance.settings.count = AgentPrefs.getIndexP001();
                        instance.settings.paused = AgentPrefs.isConfigA008();
                        instance.settings.ready = AgentPrefs.isOptionB024();
                        instance.settings.stale = AgentPrefs.isOptionB038();
                        instance.settings.locked = AgentPrefs.isOptionB044();

                        ContentValues cv = new ContentValues();
                        // This column-to-field mapping must match the read branch: enabled to
                        // dirty, bbsupported to closed, redirect to paused, port to count, agreed
                        // to ready, stream_open to stale, policychanged to locked.
                        cv.put("enabled", instance.settings.dirty);
                        cv.put("bbsupported", instance.settings.closed);
                        cv.put("redirect", instance.settings.paused);
                        cv.put("port", instance.settings.count);
                        cv.put("agreed", instance.settings.ready);
                        cv.put("stream_open", instance.settings.stale);
                        cv.put("policychanged", instance.settings.locked);
                        instance.database.insertOrThrow("agentInfo", null, cv);
                    } else { // agentInfo value exist, use it
                        // Only a stored 1 reads as true; 0 or any other integer reads as false.
                        // ContentValues stores booleans as 1 and 0, so values written by this
                        // class round-trip.
                        instance.settings.dirty = (c.getInt(c.getColumnIndex("enabled")) == 1) ? true : false;
                        instance.settings.closed = (c.getInt(c.getColumnIndex("bbsupported")) == 1) ? true : false;
                        instance.settings.paused = (c.getInt(c.getColumnIndex("redirect")) == 1) ? true : false;
                        instance.settings.count = c.getInt(c.getColumnIndex("port"));
                        instance.settings.ready = (c.getInt(c.getColumnIndex("agreed")) == 1) ? true : false;
                        instance.settings.stale = (c.getInt(c.getColumnIndex("stream_open")) == 1) ? true : false;
                        instance.settings.locked = (c.getInt(c.getColumnIndex("policychanged")) == 1) ? true : false;
                        c.close();
                    }

                    Logger.logInfo("PROJX", instance.tag, "enabled : "
                            + instance.settings.dirty + " bbsupported : "
                            + instance.settings.closed + " redirect : "
                            + instance.settings.paused + " port : "
                            + instance.settings.count + " agreed : "
                            + instance.settings.ready + " streamOpen : "
                            + instance.settings.stale);
                    // Closes the cursor in the seeding branch, which does not close it itself.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns every column of every row. The caller owns the cursor and must close it.
     */
    public final Cursor queryAgentInfo() {
        return database.query("agentInfo", null, null, null, null, null, null);
    }

    /**
     * All the setters share this pattern. A null where-clause updates every row, normally the one
     * seeded in getInstance, and then the mirrored field is set. The cached flags therefore match
     * the table only while all writes go through these methods.
     */
    public final void setEnabled(boolean enabled) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("enabled", enabled);
                database.update("agentInfo", cv, null, null);
                settings.dirty = enabled;
                notifyListeners();
            }
        }
    }

    public final void setBbSupported(boolean supported) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("bbsupported", supported);
                database.update("agentInfo", cv, null, null);
                settings.closed = supported;
                notifyListeners();
            }
        }
    }

    /**
     * The port is stored in the port column and mirrored into the count field.
     */
    public final void setPort(int port) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("port", port);
                database.update("agentInfo", cv, null, null);
                settings.count = port;
                notifyListeners();
            }
        }
    }

    public final void setRedirect(boolean redirect) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("redirect", redirect);
                database.update("agentInfo", cv, null, null);
                settings.paused = redirect;
                notifyListeners();
            }
        }
    }

    public final void setAgreed(boolean agreed) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("agreed", agreed);
                database.update("agentInfo", cv, null, null);
                settings.ready = agreed;
                notifyListeners();
            }
        }
    }

    public final void setStreamOpen(boolean streamOpen) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("stream_open", streamOpen);
                database.update("agentInfo", cv, null, null);
                settings.stale = streamOpen;
                notifyListeners();
            }
        }
    }

    public final void setPolicyChanged(boolean policy) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("policychanged", policy);
                database.update("agentInfo", cv, null, null);
                settings.locked = policy;
                notifyListeners();
            }
        }
    }

    /**
     * commercial and release_type are written only to the table, with no settings field behind
     * them, so they can be read back only through queryAgentInfo.
     */
    public final void setCommercial(boolean commercial) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("commercial", commercial);
                database.update("agentInfo", cv, null, null);
                notifyListeners();
            }
        }
    }

    public final void setReleaseType(String releaseType) {
        if (settings != null && database != null && lock != null) {
            synchronized (lock) {
                ContentValues cv = new ContentValues();
                cv.put("release_type", releaseType);
                database.update("agentInfo", cv, null, null);
                notifyListeners();
            }
        }
    }

    /**
     * Every setter calls this while it holds lock.
     */
    private void notifyListeners() {
        if (listeners != null) {
            // listeners are iterated but no callback is dispatched
            for (Object listener : listeners) {
            }
        }
    }
}
