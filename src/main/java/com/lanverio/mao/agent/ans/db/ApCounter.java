/*
 * Holds an AP count, read through getCount and shown by AccumStore.
 */
package com.lanverio.mao.agent.ans.db;

public final class ApCounter {

  private int count;
  
  public final int getCount() {
    return count;
  }
  
}
