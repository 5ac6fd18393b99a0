package com.lanverio.mao.device;

/**
 * Chooses how NameMatchFilter compares a file name with its pattern.
 */
public enum MatchMode {
	START, CONTAIN, END
}
