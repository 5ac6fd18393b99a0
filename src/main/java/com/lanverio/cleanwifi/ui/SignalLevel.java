/*
 * Four named signal levels, declared from Zero up to Full.
 */
package com.lanverio.cleanwifi.ui;

public enum SignalLevel {
	Zero,    

	One,		
	
	Two,
	
	Full
}
