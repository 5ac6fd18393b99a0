/*
 * Receives the new cell key and its stored entries after a cell change.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import java.util.ArrayList;

public interface CellInfoCallback {
	void onCellInfoChanged(String cellKey, ArrayList entries);
}
