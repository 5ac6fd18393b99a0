/*
 * Receives the picker's outcomes: "+" was tapped, a background was chosen (with an animation
 * flag), or the picker was dismissed.
 */
package com.lanverio.cleanwifi.ui;

public interface BgPickerCallback {
    void onPlusSelected();

    void onBackgroundSelected(int selected, boolean anim);

    void onDismissed();
}
