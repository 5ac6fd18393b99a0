/*
 * Counters and a seven-slot histogram for traffic profiling. The five count methods and reset
 * share the instance lock. The other public fields have no update method here and are written
 * directly. reset zeroes every counter and histogram slot but keeps thresholds, and toString
 * returns an empty string.
 */
package com.lanverio.mao.agent.tunnel.web;

public final class ProfileStats {
    public int   connectCount;
    public int   respondCount;
    public int   doneCount;
    public int   errorCount;
    public int   failCount;
    public int   requestCount;
    public long  bytesCell;
    public long  bytesWifi;
    public long  timeCell;
    public long  timeWifi;
    public long  totalTime;
    public int   boostCount;
    public int   cellBusyCount;
    public int   wifiBusyCount;
    public final int   thresholds[] = new int[] { 1, 3, 6, 10, 15, 30, 9999 };
    /**
     * Sized from thresholds, so it has one slot per threshold value, seven in all.
     */
    public int[] histogram = new int[thresholds.length];

    public final synchronized void reset() {
        connectCount = 0;
        respondCount = 0;
        doneCount = 0;
        requestCount = 0;
        bytesCell = bytesWifi = 0;
        timeCell = timeWifi = totalTime = 0;
        for (int n = 0; n < histogram.length; n++) {
            histogram[n] = 0;
        }
        boostCount = 0;
        cellBusyCount = 0;
        wifiBusyCount = 0;
        errorCount = 0;
        failCount = 0;
    }
    
    public synchronized final void countConnect() {
    	connectCount++;
    }
    
    public synchronized final void countRespond() {
        respondCount++;
    }
    
    public synchronized final void countDone() {
        doneCount++;
    }

    public synchronized final void countError() {
        errorCount++;
    }

    public synchronized final void countFail() {
        failCount++;
    }

    @Override
    public final String toString() {
    	return "";
    }
}
