/*
 * Holds one access point's readings and counters, including two ten-slot count arrays. It renders
 * them as dot-separated strings that ApInfoRegistry copies into NetworkRecord columns.
 */
package com.lanverio.mao.agent.ans.db;

import com.lanverio.mao.agent.ans.log.AgentLog;

public final class ApInfo implements Cloneable {

  private final String tag;

  /**
   * The tag appears only in the clone failure log; both arrays get ten slots, which the format
   * methods index 0 to 9.
   */
  public ApInfo() {
    tag = "APInfo@" + Integer.toHexString(hashCode());
    packetCounts = new int[10]; 
    byteCounts = new int[10]; 
  }
  
  public String ssid;
  public String bssid;
  public int rssi;
  public int linkSpeed;
  public long timestamp;

  public int retryCount;
  public int[] byteCounts;
  public int dropCount;
  public int errorCount;
  public int[] packetCounts;
  public int rxCount;
  public int txCount;
  public int state;

  // Dot-separated dump of the ten packet count slots
  public final String formatPacketCounts() {
    // For counts 1,0,0,0,0,0,0,0,0,0 this builds ".1.0.0.0.0.0.0.0.0.0.", with a dot before and
    // after each value.
    String represent = ".";
    for (int i = 0; i < 10; i++) {
      represent += String.valueOf(packetCounts[i]) + ".";
    }
    return represent;
  }

  // Dot-separated dump of the ten byte count slots
  public final String formatByteCounts() {
    String represent = ".";
    for (int i = 0; i < 10; i++) {
      represent += String.valueOf(byteCounts[i]) + ".";
    }
    return represent;
  }
 
  @Override
  public final String toString() {
    return "ApInfo=" + ssid + "." + bssid + "." + rssi + "." + linkSpeed + "." + txCount + "." + rxCount + "." + retryCount + "." + state;
  }
  
  @Override
  public final Object clone() {
    Object cloned = null;
    try {
      cloned = super.clone();
    } catch (CloneNotSupportedException ex) {
      AgentLog.logDebug("PROJX",tag,"CloneException=" + ex);
    }
    return cloned;
  }
  
}
