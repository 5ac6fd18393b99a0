/*
 * Extends ApRecord with runtime flags and a score for a network candidate. Records sort by score
 * with the highest first. toString builds a compact debug line for on-screen display.
 */
package com.lanverio.mao.agent.ans.db;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.db.accu.ApRecord;
import com.lanverio.mao.agent.ans.policy.MovementPolicy;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.StringUtil;

public final class NetworkRecord extends ApRecord implements Comparable<Object> {

  public boolean paused;
  
  public int connectionState;
  public boolean failed;

  public boolean unknown;
  public int score;

  private boolean movementDetected;
  
  public MovementPolicy movementPolicy;

  @Override
  public final int compareTo(final Object record) {
    // A higher score sorts first: 40 against 70 gives 30, placing the 40 record later; extreme
    // scores can overflow the subtraction.
    NetworkRecord other = (NetworkRecord)record;
    return other.score - score;
  }

  // Returns the text between the first pair of double quotes, if any
  public static String extractSsid(final String ssid) {
    // "\"Home\"" splits into "" and "Home", giving Home; unquoted text or null is returned
    // unchanged.
    String unquoted = ssid;
    if (unquoted!=null) {
      String[] parsed = unquoted.split("\"");
      if (parsed!=null && 1<parsed.length) {
        unquoted = parsed[1];
      }
    }
    return unquoted;
  }
  
  @Override
  public final String toString() {
    String title;
    if (AgentConfig.isDebug()) {
      final StringBuilder builder = new StringBuilder();

      // marks
      String marks = "" + frequency/1000;
      if (paused) {
        marks += "P";
      } else if (0<tsWhenToWake) {
        marks += "X";
      } else if (failed) {
        marks += "F";
      } else if (movementPolicy.enabled && movementDetected) {
        marks += "M";
      } else if (unknown) {
        marks += "U";
      } else {
        switch (connectionState) {
        case 0:
          marks += "C";
          break;
        case 1:
          marks += "D";
          break;
        case 2:
          marks += "E";
          break;
        }
      }

      builder.append(marks).append(" ").append(rssiScanned).append(" ");

      // to display BSSID short on screen
      final String SSID = this.SSID;
      final String BSSID = this.BSSID;
      String bssidShort = "";
      if (BSSID != null) {
        int length = BSSID.length();
        // For aa:bb:cc:dd:ee:ff this keeps "aa", "ee" and "ff", giving aaeeff; any BSSID shorter
        // than 17 characters shows nothing.
        if (17 <= length) {
          bssidShort = BSSID.substring(0,2) + BSSID.substring(length-5,length-3) + BSSID.substring(length-2,length);
        }
      }
      title = builder.append(bssidShort + "#" + StringUtil.fixWidth8(SSID)).toString();
      if (0 < tsWhenToWake) {
        title += " "+DateUtil.formatDate(tsWhenToWake,"kk:mm:ss");
      } else {
        final double throughputAverage;
        final String title2;
        // The average from the newer source is shown, bandwidth (B) or cocoa (C), e.g.
        // +3/B12.5/80. A score below -50 shows as --, and String.format uses the default locale's
        // decimal mark.
        if (tsCocoa<tsBandwidth) {
          throughputAverage = bandwidthAve;
          title2 = "B";
        } else {
          throughputAverage = cocoaAve;
          title2 = "C";
        }
        final int count = cntSuccess-cntFailure;
        title += " "+(0<=count?"+":"")+count+"/"+title2+String.format("%.1f",throughputAverage)+"/"+(score<-50?"--":score);
      }
    } else {
      title = super.toString();
    }
    return title;
  }

}
