/*
 * Implements Database with one DbAdapter per table, indexed by DbTable ordinal. Counts and queries
 * run on the caller's thread directly through the adapter. Insert and update are posted as tasks
 * to the handler's message queue and run later. start opens every adapter's log before loading
 * AccumStore. stop3 closes AccumStore before the adapters' logs.
 */
package com.lanverio.mao.agent.ans.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.lanverio.mao.agent.ans.db.accu.ApRecord;
import com.lanverio.mao.agent.ans.db.accu.DbAdapter;
import com.lanverio.mao.agent.ans.db.accu.DbRecord;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.WatchdogHandler;

public final class DatabaseService extends WatchdogHandler implements Database {

  private String tag;

  private AccumStore accumStore;

  /**
   * Array order must match DbTable ordinals: SPEC at 0, ACCU at 1.
   */
  DbAdapter[] adapters;

  protected DatabaseService() {
    super(null, null);
  }

  @Override
  public final void start() {
    AgentLog.logDebug("PROJX",tag,"start");
    super.start();
    for (DbAdapter adapter:adapters) {
      adapter.logOpen();
    }
    accumStore.open();
  }

  @Override
  public final void stop3() {
    AgentLog.logDebug("PROJX",tag,"stop");
    super.stop3();
    accumStore.close();
    for (DbAdapter adapter:adapters) {
      adapter.logClose();
    }
  }

  @Override
  protected final void onMessage(final Message message) {}

  // Public Functions
  
  @Override
  public final long getRowCount(final DbTable table) {
    return adapters[table.ordinal()].countRows();
  }

  @Override
  public final void insert(final DbTable table, final DbRecord record) {
    // Returns before the row exists; record.rowId is set only when InsertTask runs.
    messageQueue.post(new InsertTask(this,"DB_Manager:insert "+table,table,record));
  }

  @Override
  public final void update(final DbTable table, final DbRecord record) {
    messageQueue.post(new UpdateTask(this,"DB_Manager:update "+table,table,record));
  }

  @Override
  public final Cursor query(final DbTable table, String key, String value) {
    return adapters[table.ordinal()].queryLike(key,value);
  }

  @Override
  public final Cursor queryAll(final DbTable table) {
    return adapters[table.ordinal()].queryAll();
  }

  /**
   * Opens a standalone adapter over ApRecord and exports all its rows to CSV; a row count beyond
   * int range is truncated by the cast.
   */
  public static void initialize(Context context) {
    DbAdapter net = new DbAdapter(context,new ApRecord());
    net.logOpen();
    net.exportCsv((int)net.countRows());
    net.logClose();
  }

}
