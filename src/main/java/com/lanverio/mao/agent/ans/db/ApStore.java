package com.lanverio.mao.agent.ans.db;

import java.util.List;

public final class ApStore {

  /**
   * Holds NetworkRecord entries, which purgeUnmatched casts each item to.
   */
  private List table;
  private Database dbManager;
  private ApInfoRegistry apInfoList;
  
  public final int size() {
    return table.size();
  }
  
  public final synchronized void clear() {
    table.clear();
  }

  // Copies known AP statistics into each record and writes it back to the SPEC table
  public final synchronized void purgeUnmatched() {
    for (Object object:table) {
      NetworkRecord record = (NetworkRecord)object;
      ApInfo ap = apInfoList.findByBssid(record.BSSID);
      // A record is left unchanged and is not written if no AP has its BSSID or if all of that
      // AP's packet counts are zero.
      if (ap != null && apInfoList.hasPacketCounts(ap)) {
        apInfoList.loadRecord(record);
        dbManager.update(DbTable.SPEC,record);
      }
    }
  }

}
