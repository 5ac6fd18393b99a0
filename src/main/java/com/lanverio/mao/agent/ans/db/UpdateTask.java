/*
 * Runs one queued update against the table's writable database. It stamps the update time and
 * overwrites the row whose _id equals the record's rowId.
 */
package com.lanverio.mao.agent.ans.db;

import android.database.sqlite.SQLiteException;

import com.lanverio.mao.agent.ans.db.accu.BaseColumn;
import com.lanverio.mao.agent.ans.db.accu.DbAdapter;
import com.lanverio.mao.agent.ans.db.accu.DbRecord;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.DebugReporter;

final class UpdateTask extends NamedRunnable {

  final DatabaseService service;
  final DbTable table;
  final DbRecord record;

  UpdateTask(final DatabaseService service,final String name,final DbTable table,final DbRecord record) {
    super(name);
    this.service = service;
    this.table = table;
    this.record = record;
  }

  @Override
  protected final void execute() {
    DbAdapter adapter = service.adapters[table.ordinal()];
    DbRecord r = record;
    try {
      r.tsUpdate = System.currentTimeMillis();
      // If rowId matches no row, such as -1 from a failed insert, nothing is written and no error
      // is raised.
      adapter.getWritableDb().update(r.getTableName(),r.toContentValues(),BaseColumn._id+"="+r.rowId,null);
    } catch (SQLiteException ex) {
      // Failures are reported, not rethrown.
      DebugReporter.reportError("DB_Adapter",ex,1020201000L);
    }
  }
  
}
