package com.lanverio.mao.agent.usercontext;

/**
 * One daily user-context record, queued by AnsDebugReport under CWDUCLog01.
 */
public final class DailyUserContextReport {
	/** Version of the activity log format. */
	public String actLogVer;
	/** Installed user apps of the day as "package:name:rxBytes" items joined by ';'. */
	public String appList;
	/** Time the report was made, in ms. */
	public long evtTime;

	@Override
	public final String toString() {
		return actLogVer + " " + evtTime + " " + appList;
	}
}
