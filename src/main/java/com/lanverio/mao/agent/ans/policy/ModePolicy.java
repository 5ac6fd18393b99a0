/*
 * Holds flags that switch individual agent behaviours off, a network mode, and ECONOMY as the
 * default policy mode. toString lists every field on one line.
 */
package com.lanverio.mao.agent.ans.policy;

public final class ModePolicy {

  /**
   * Static, so it is shared rather than set per instance.
   */
  public static final PolicyMode defaultMode = PolicyMode.ECONOMY;
  
  public boolean notDecide;
  public boolean notScan;
  public boolean notChange;
  public boolean notRestore;
  public boolean restorePause;
  public boolean restoreStop;
  public boolean notDisconnect;
  public boolean checkWifiToRestore;
  
  public NetworkMode networkMode;
  
  @Override
  public final String toString() {
    return "ModePolicy: notDecide=" + notDecide + " notScan=" + notScan + " notChange=" + notChange + " notRestore=" + notRestore + " restorePause=" + restorePause + " restoreStop=" + restoreStop + " notDisconnect=" + notDisconnect + " checkWifiToRestore=" + checkWifiToRestore + " networkMode=" + networkMode;
  }
  
}
