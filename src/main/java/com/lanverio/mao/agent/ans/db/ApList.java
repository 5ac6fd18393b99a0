package com.lanverio.mao.agent.ans.db;

import java.util.List;

/**
 * Wraps an item list, exposing its size and a synchronized clear.
 */
public final class ApList {

  private List items;
  
  public final int size() {
    return items.size();
  }

  public final synchronized void clear() {
    items.clear();
  }

}
