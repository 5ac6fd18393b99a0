/*
 * Policy modes stored by name and matched case-insensitively by BbPolicy.parseMode.
 */
package com.lanverio.mao.agent;

public enum BbMode {
	NONE, AB, BB
}
