/*
 * Receives a network and label chosen in the registration dialog.
 */
package com.lanverio.mao.ui2.myfi;

public interface MyfiAddListener {
    void addMyfi(String ssid, String bssid, String name);
}
