/*
 * The slow-Wi-Fi dialog's OK button calls this with the chosen option's index, after the choice
 * has been saved.
 */
package com.lanverio.cleanwifi.ui;

public interface OnPolicySelectedListener {
    void onOptionSelected(int selected);
}
