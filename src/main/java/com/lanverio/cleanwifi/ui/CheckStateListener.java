/*
 * Callback that receives a check box's new checked state on each change.
 */
package com.lanverio.cleanwifi.ui;

public interface CheckStateListener {
    void onCheckChanged(boolean isChecked);
}
