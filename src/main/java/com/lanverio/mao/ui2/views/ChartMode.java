/*
 * Enumerates the two modes MODE_AUTO_VALUE and MODE_MANUAL_VALUE; the constants carry no fields or
 * behaviour.
 */
package com.lanverio.mao.ui2.views;

public enum ChartMode {
	MODE_AUTO_VALUE, MODE_MANUAL_VALUE
}
