/*
 * Keeps traffic totals for each network type, plus a target package name, in memory. open loads
 * them from the ACCU table by sorting each row on its type column. If the query gives no cursor,
 * open instead seeds three zero rows and an empty TARGET_PKG row. close has ApStore copy AP
 * statistics into SPEC rows, writes the totals back, then clears the AP lists. open must run
 * first, or close writes zeros over the stored totals.
 */
package com.lanverio.mao.agent.ans.db;

import android.database.Cursor;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.NetworkType;
import com.lanverio.mao.agent.ans.db.accu.AccuColumn;
import com.lanverio.mao.agent.ans.db.accu.AccuRecord;
import com.lanverio.mao.agent.ans.log.AgentLog;

public final class AccumStore {

  /**
   * Totals start at zero and stay zero when open gets no cursor.
   */
  private long cellularAccum;
  private long operatorAccum;
  private long othersAccum;
  private boolean closed;
  /**
   * When false, close blanks the stored TARGET_PKG name.
   */
  private boolean initialized;
  private String targetPkg;
  
  private String tag;
  
  private Database database;
  private ApStore apStore;
  private ApList apList;
  private ApInfoRegistry registry;
  private ApCounter counter;

  /**
   * With AgentConfig.isDebug() on, this shows the counter, stored APs, SPEC rows and list size,
   * e.g. ap=3/5/12/4; with no ApStore it shows just ap=.
   */
  @Override
  public final String toString() {
    String show;
    if (AgentConfig.isDebug()) {
      show = "ap=";
      if (apStore != null) {
        show += counter.getCount()+"/"+apStore.size()+"/"+database.getRowCount(DbTable.SPEC)+"/"+apList.size();
      }
    } else {
      show = super.toString();
    }
    return show;
  }

  public final void open() {
    AgentLog.logDebug("PROJX",tag,"open");
    
    Cursor c = null;
    c = database.queryAll(DbTable.ACCU);
    if (c!=null){
        // The bound is a separate row count, not the cursor's; if the cursor holds fewer rows,
        // moveToPosition fails and the loop stops early.
        long size = database.getRowCount(DbTable.ACCU);
        
        for(int i=0;i<size;i++){
          AccuRecord tempRecord=null;
          tempRecord =new AccuRecord();       
          if(!c.moveToPosition(i)){
            break;
          }
          tempRecord.readCursor(c);
          // Rows match on type text; unknown types are skipped, and a later row of the same type
          // overwrites an earlier one.
          if(tempRecord.type.equals(NetworkType.OPERATOR.name())){
            operatorAccum = tempRecord.traffic;
          }else if(tempRecord.type.equals(NetworkType.OTHERS.name())){
            othersAccum = tempRecord.traffic;
          }else if(tempRecord.type.equals(NetworkType.CELLULAR.name())){
            cellularAccum = tempRecord.traffic;
          } else if(tempRecord.type.equals("TARGET_PKG")){
            targetPkg = tempRecord.targetPkgName;
          }

          if (AgentConfig.isDebug()){
            AgentLog.logVerbose("PROJX",tag,"[ROBIN] Accum DB Open:"+tempRecord.toCsv());
          }
        }   
        c.close();
    }else{
          if (AgentConfig.isDebug()){
            AgentLog.logVerbose("PROJX",tag,"[ROBIN] readDB:cursor is null");
          }

      // Only a null cursor seeds rows; a non-null empty cursor seeds nothing.
      insertAccumRow(NetworkType.OPERATOR);
      insertAccumRow(NetworkType.OTHERS);
      insertAccumRow(NetworkType.CELLULAR);
      
      AccuRecord record = new AccuRecord();
      record.type = "TARGET_PKG";
      record.targetPkgName = "";
      database.insert(DbTable.ACCU, record);
      if (AgentConfig.isDebug()){
        AgentLog.logVerbose("PROJX",tag,"[ROBIN] check insert:"+record);
      }
    }

    if (AgentConfig.isDebug()){
      AgentLog.logVerbose("PROJX",tag,"[ROBIN] Accum TF: operator="+operatorAccum+", others="+othersAccum+", cellular="+cellularAccum);
      AgentLog.logDebug("PROJX",tag,"[ROBIN] **** TARGET PKG NAME="+targetPkg);
    }
  }

	public final void close() {
    // Runs before the lists are cleared below, since it walks the stored AP records.
    apStore.purgeUnmatched();

    if(!initialized) {
        Cursor c = null;
        // UpdateTask keys the update on the record's rowId, so the record is first read from the
        // queried row.
        c = database.query(DbTable.ACCU, AccuColumn.type.name(),"TARGET_PKG");
        AccuRecord tempRecord=new AccuRecord();
        if(c!=null){
        tempRecord.readCursor(c);
        c.close();
        tempRecord.type = "TARGET_PKG";
        tempRecord.targetPkgName = "";
  
        database.update(DbTable.ACCU, tempRecord);    
        }
    }
    
    updateAccumRow(NetworkType.OPERATOR,operatorAccum);
    updateAccumRow(NetworkType.OTHERS,othersAccum);
    updateAccumRow(NetworkType.CELLULAR,cellularAccum);

    apStore.clear();
    apList.clear();
    registry.clear();

    closed = true;
    AgentLog.logDebug("PROJX",tag,"close");
  }
	
  /**
   * Through DatabaseService the insert is queued, so rowId is set only when the task runs.
   */
  private void insertAccumRow(final NetworkType type) {
    AccuRecord record = new AccuRecord();
    record.type = type.name();
    record.traffic = 0;

    database.insert(DbTable.ACCU, record);
    if (AgentConfig.isDebug()) {
      AgentLog.logVerbose("PROJX",tag,"[ROBIN] check insert:"+record);
    }
  }
  
  /**
   * Reads the type's row, replaces its traffic and queues an update; with no cursor nothing is
   * written.
   */
  private void updateAccumRow(final NetworkType type,final long traffic) {
    Cursor c = database.query(DbTable.ACCU, AccuColumn.type.name(), type.name());
    AccuRecord record = new AccuRecord();
    if (c != null) {
      record.readCursor(c);
      c.close();
      
      record.type = type.name();
      record.traffic = traffic;
     
      database.update(DbTable.ACCU, record);
    } else {
      if (AgentConfig.isDebug()) {
        AgentLog.logVerbose("PROJX",tag,"[ROBIN] dbAccumUpdate:cursor is null");
      }
    }
    
  }
  
}
