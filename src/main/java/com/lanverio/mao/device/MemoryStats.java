package com.lanverio.mao.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Snapshot of heap and system memory taken at creation. The public fields are never refreshed.
 */
public final class MemoryStats {

	public long maxMemory;
	public long totalMemory;
	public long freeMemory;
	public String summary;
	public ActivityManager.MemoryInfo memoryInfo;
	
	private MemoryStats(final Context context){
		
		Runtime runtime = Runtime.getRuntime();
		maxMemory = runtime.maxMemory();
		totalMemory = runtime.totalMemory();
        freeMemory = runtime.freeMemory();
        
        memoryInfo = new ActivityManager.MemoryInfo();
        
        // With a null context, memoryInfo keeps its defaults: zero sizes and lowMemory false.
        if (context != null) {
        	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	activityManager.getMemoryInfo(memoryInfo);
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(" max=" + StringUtil.formatBytes(maxMemory, 1024, 3, true));
        sb.append(" total=" + StringUtil.formatBytes(totalMemory, 1024, 3, true));
        // Allocated heap is total minus free. 64 MB total with 16 MB free gives alloc=48.000M and
        // use=75.00%.
        sb.append(" alloc=" + StringUtil.formatBytes(totalMemory-freeMemory, 1024, 3, true));
        sb.append(" free=" + StringUtil.formatBytes(freeMemory, 1024, 3, true));
        sb.append(" use=" + StringUtil.percentString(totalMemory-freeMemory, totalMemory, 2));

        sb.append(" low=" + memoryInfo.lowMemory);
        sb.append(" avail=" + StringUtil.formatBytes(memoryInfo.availMem, 1024, 3, true));
        sb.append(" thres=" + StringUtil.formatBytes(memoryInfo.threshold, 1024, 3, true));

        summary = sb.toString();
	}
	
	public static MemoryStats create(final Context context) {
		
		MemoryStats memoryStats = new MemoryStats(context);
		return memoryStats;
		
	}
}
