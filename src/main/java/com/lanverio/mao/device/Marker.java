package com.lanverio.mao.device;

/**
 * empty marker interface
 */
public interface Marker {
	
}
