package com.lanverio.mao.agent.ans.db;

/**
 * Names two tables; each ordinal indexes DatabaseService's adapter array.
 */
public enum DbTable {
  SPEC, ACCU;
}
