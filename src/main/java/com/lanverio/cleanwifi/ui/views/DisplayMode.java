/*
 * Two named value modes, automatic and manual, with no behaviour attached here.
 */
package com.lanverio.cleanwifi.ui.views;

public enum DisplayMode {
    MODE_AUTO_VALUE,
    MODE_MANUAL_VALUE
}
