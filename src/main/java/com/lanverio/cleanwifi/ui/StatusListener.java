/*
 * Callback that CarrotUI stores through setListener, given a scanning flag.
 */
package com.lanverio.cleanwifi.ui;

public interface StatusListener {
	void onStateChanged(boolean scanning);
}
