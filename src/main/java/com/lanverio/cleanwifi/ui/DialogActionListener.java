/*
 * Callback told which dialog button was pressed, as a DialogInterface button constant.
 */
package com.lanverio.cleanwifi.ui;

public interface DialogActionListener {
    void onAction(int which);
}
