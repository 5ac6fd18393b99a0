/*
 * Runs one queued insert against the table's writable database. It stamps the record's insert time
 * and stores the returned row id on the record.
 */
package com.lanverio.mao.agent.ans.db;

import android.database.sqlite.SQLiteException;

import com.lanverio.mao.agent.ans.db.accu.DbAdapter;
import com.lanverio.mao.agent.ans.db.accu.DbRecord;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.DebugReporter;

final class InsertTask extends NamedRunnable {

  final DatabaseService service;
  final DbTable table;
  final DbRecord record;

  InsertTask(final DatabaseService service,final String name,final DbTable table,final DbRecord record) {
    super(name);
    this.service = service;
    this.table = table;
    this.record = record;
  }

  @Override
  protected final void execute() {
    DbAdapter adapter = service.adapters[table.ordinal()];
    DbRecord r = record;
    // SQLiteDatabase.insert returns -1 on failure; that value becomes rowId, so a later update by
    // that id matches no row.
    long ret = -1L;
    try {
      r.tsInsert = System.currentTimeMillis();
      ret = adapter.getWritableDb().insert(r.getTableName(),null,r.toContentValues());
      r.rowId = ret;
    } catch (SQLiteException ex) {
      // Failures are reported, not rethrown; rowId then keeps its previous value.
      DebugReporter.reportError("DB_Adapter",ex,1020201000L);
    }
  }

}
