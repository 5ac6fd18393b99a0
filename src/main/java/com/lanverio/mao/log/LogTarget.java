/*
 * Each ordinal indexes Logger.logFiles, so the order must match that array.
 */
package com.lanverio.mao.log;

public enum LogTarget {
	DEBUG,
	SERVICE,
	ANS,
	ABR,
	DNLD,
	AMSX
}
