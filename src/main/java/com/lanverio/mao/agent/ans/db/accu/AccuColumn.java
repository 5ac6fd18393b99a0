/*
 * Constant names become the accu table's SQL column names through name().
 */
package com.lanverio.mao.agent.ans.db.accu;

public enum AccuColumn
{
	type,
	traffic,
	targetPkgName,
	tsScanned,
	tsConnected,
    tsDisconnected,
}
