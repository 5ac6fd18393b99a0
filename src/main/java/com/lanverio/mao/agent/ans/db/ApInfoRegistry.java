/*
 * Keeps one static list of ApInfo entries, searched by BSSID. It copies a found entry's fields
 * into a NetworkRecord. ApStore calls findByBssid, hasPacketCounts and loadRecord in that order
 * before writing a record to SPEC.
 */
package com.lanverio.mao.agent.ans.db;

import java.util.ArrayList;

public final class ApInfoRegistry {

  /**
   * Static, so every caller and instance shares the same entries.
   */
  private static ArrayList list;
  static {
    list = new ArrayList<>();
  }

  // List -> DBRecord
  public static boolean loadRecord(NetworkRecord record) {
    // Mapping as coded: linkSpeed to maxBadRssi, rssi to minGoodRssi, count arrays as dotted
    // strings. With no match, the record is left untouched and false is returned.
    boolean updated = false;
    ApInfo ap = findByBssid(record.BSSID);
    if (ap != null) {
      record.maxBadRssi = ap.linkSpeed; 
      record.minGoodRssi = ap.rssi;

      record.tpHisto = ap.formatPacketCounts();
      record.rssiHisto = ap.formatByteCounts();
      record.goodPeriod = ap.txCount;
      record.unstability = ap.rxCount;
      record.avgTP = ap.retryCount;

      record.servingTime = ap.errorCount;
      record.accumDownload = ap.timestamp;
      record.accumTime = ap.dropCount;
      record.prevTP = ap.state;
      updated = true;
    }
    return updated;
  }
  
  /**
   * True once any slot is above zero; all zero or negative gives false.
   */
  public static boolean hasPacketCounts(ApInfo ap) {
    boolean has = false;
    for (int i = 0; i < 10; i++) {
      if (0 < ap.packetCounts[i]) {
        has = true;
        break;
      }
    }
    return has;
  }
  
  // List -> FindAP
  public static ApInfo findByBssid(final String bssid) {
    ApInfo ap = null;
    for (int i = 0; i < list.size(); i++) {
      ap = (ApInfo)list.get(i);
      if (ap != null && ap.bssid != null && ap.bssid.equals(bssid)) {
        break;
      }
      ap = null;
    }
    return ap;
  }

  public static void clear() {
    list.clear();
  }

}
