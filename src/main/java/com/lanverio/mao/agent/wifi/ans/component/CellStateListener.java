/*
 * Forwards telephony events to CellLocationMonitor; only cell-location changes do any work, and
 * the other callbacks just log.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.NamedItemList;

import java.util.ArrayList;

final class CellStateListener extends PhoneStateListener {
	final CellLocationMonitor monitor;

	CellStateListener(CellLocationMonitor monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public final void onDataConnectionStateChanged(int state, int networkType) {
		AgentLog.logDebug("PROJX", monitor.tag, "onDataConnectionStateChanged : " + state + " " + networkType);
	}
	
	/**
	 * On each move the monitor rereads the cell and clears the status line with a -1 status, then
	 * shows the stored entries for the new cell id if the speed store holds any.
	 */
	@Override
	public final void onCellLocationChanged(CellLocation location) {
		AgentLog.logDebug("PROJX", monitor.tag, "onCellLocationChanged : " + location);
		monitor.readCellInfo(location);
		monitor.sendLocationInfo(-1, null);
		NamedItemList network = AgentDatabases.getSpeedStore().findEntry(monitor.cellKey);

		if (AgentConfig.isDebug()) {
			AgentLog.logError("PROJX", monitor.tag, ">>cell network \n" + network);
		}

		ArrayList entries = null;

		// A match whose items list is empty is treated like no match, so the callback then gets
		// null entries.
		if (network != null && network.items.size() > 0) {
			monitor.sendLocationInfo(0xffff0000, network);
			entries = network.items;
		} else {
			monitor.sendLocationInfo(-1, null);
		}

		// The callback fires only when an earlier key exists and differs from the new one, so the
		// first cell read after start never reports.
		if (!monitor.previousCellKey.equals("") &&
				!monitor.previousCellKey.equals(monitor.cellKey)
				&& monitor.callback != null)
			monitor.callback.onCellInfoChanged(monitor.cellKey, entries);
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		AgentLog.logDebug("PROJX", monitor.tag, "onSignalStrengthsChanged : " + signalStrength);
	}
}
