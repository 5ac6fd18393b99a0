/*
 * Connection kinds; CarrotUI starts at What until start or an engine intent sets it.
 */
package com.lanverio.cleanwifi.ui;

public enum NetworkType {
	Mobile,
	WiFi,
	What
}
