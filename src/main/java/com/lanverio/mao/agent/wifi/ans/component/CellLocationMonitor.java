/*
 * Tracks the phone's serving cell and shows which stored network entries belong to it. The
 * constructor registers CellStateListener for cell-location changes and reads the current cell,
 * and later changes reach readCellInfo through that listener. The cell id kept in cellKey is the
 * lookup key into the speed store, and sendLocationInfo turns a found entry list into a
 * timestamped status line for the LogView.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.mao.agent.carrot.events.LogView;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.NamedItemList;
import com.lanverio.mao.agent.scan.db.NetworkEntry;
import com.lanverio.mao.device.DateUtil;

import java.util.ArrayList;

public final class CellLocationMonitor {

	final String tag = "XLocationMonitor@" + Integer.toHexString(hashCode());
	private TelephonyManager telephonyManager;
	/**
	 * cellKey holds only the GSM cell id or the CDMA network id, and previousCellKey keeps the
	 * value it had before the last accepted read.
	 */
	String previousCellKey = "", cellKey = "";
	/**
	 * cellInfo is the full operator_cid_lac string shown in status lines.
	 */
	private String lac = "", operator = "", cellInfo = "";
	public PhoneStateListener phoneListener = new CellStateListener(this);
	private LogView logger;
	CellInfoCallback callback;

	/**
	 * Re-sends the status for the current cell: colour 0xffff0000 with its entries when the store
	 * has a match, otherwise -1 with none.
	 */
	public final void refresh() {
		NamedItemList network = AgentDatabases.getSpeedStore().findEntry(cellKey);
		if (network != null) {
			sendLocationInfo(0xffff0000, network);
		} else {
			sendLocationInfo(-1, null);
		}
	}

	public CellLocationMonitor(Context context, CellInfoCallback callback, LogView logger) {
		super();
		this.callback = callback;
		this.logger = logger;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PhoneStateListener.LISTEN_CELL_LOCATION
		telephonyManager.listen(phoneListener, 0x00000010);
		// The operator must be read before readCellInfo, because that method puts it at the front
		// of the key.
		operator = telephonyManager.getNetworkOperator();
		CellLocation cell = telephonyManager.getCellLocation();
		readCellInfo(cell);
	}

	public final void readCellInfo(CellLocation cell) {
		String cid = "", networkNumber = "";
		String str = "" + operator;
		if (cell != null) {
			try {
				// Try to get a cdma cell location cast to a CdmaCellLocation
				if (CdmaCellLocation.class.isInstance(cell)) {
					int networkId = ((CdmaCellLocation) cell).getNetworkId();
					cid = cid + networkId;
				}
				// Try to get a GSM cell location cast to a GsmCellLocation
				else if (GsmCellLocation.class.isInstance(cell)) {
					int _cid = ((GsmCellLocation) cell).getCid();
					int lacInt = ((GsmCellLocation) cell).getLac();

					// A LAC outside 1..65535 makes the method return without touching any stored
					// key, so the previous cell stays current.
					if (lacInt > Integer.valueOf("ffff", 16) || lacInt <= 0) {
						// not found
						return;
					}

					cid += _cid;
					networkNumber += lacInt;
				}
			} catch (NoClassDefFoundError e) {
				return;
			}
			// Example: operator 310260, cid 1234 and lac 56 give 310260_1234_56, while a CDMA cell
			// leaves the last part empty, as in 310260_7_.
			String key = str + "_" + cid + "_" + networkNumber;

			// Saving the old key first lets the listener detect a real change.
			previousCellKey = cellKey;

			this.operator = str;
			this.cellKey = cid;
			this.lac = networkNumber;
			this.cellInfo = key;

			if (AgentConfig.isDebug())
				AgentLog.logError("PROJX",
						tag, "readCellInfo " + cellInfo + " " + previousCellKey + "->" + cellKey);
		}
	}

	final void sendLocationInfo(int color, NamedItemList network) {

		String currentEntries = "";
		if (network != null) {
			if (network.items != null) {

				@SuppressWarnings("unchecked")
				ArrayList<NetworkEntry> entries = (ArrayList<NetworkEntry>) network.items;
				// Each entry becomes [bssid,min,max], where a scannedMin of 2500 shows as 2.5 and
				// -1 is left unscaled.
				for (NetworkEntry entry : entries)
					currentEntries = currentEntries + "[" + entry.bssid + "," +
							((entry.scannedMin == -1) ? entry.scannedMin : (entry.scannedMin) / 1000.0f) + "," +
							((entry.scannedMax == -1) ? entry.scannedMax : (entry.scannedMax) / 1000.0f)
							+ "]";
			}
		}
		// The entry string is built even when no logger is set, but nothing is shown then.
		if(logger==null) return ;
		if(cellInfo==null) return ;

		{
			String data = DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss") + " " +
					cellInfo + "=" + currentEntries;
			logger.showStatus(CarrotEvent.LOCATION_INFO, data, color);
		}
	}

}
