package com.lanverio.mao.agent.ans.db;

import android.database.Cursor;

import com.lanverio.mao.agent.ans.db.accu.DbRecord;

/**
 * Declares row counting, insert, update and cursor queries over the SPEC and ACCU tables;
 * DatabaseService implements it.
 */
public interface Database {
  public long getRowCount(DbTable table);
  public void insert(DbTable table, DbRecord record);
  public void update(DbTable table, DbRecord record);
  public Cursor queryAll(DbTable table);
  public Cursor query(DbTable table,String key,String value);
}
