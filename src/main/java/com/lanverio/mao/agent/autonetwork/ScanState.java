/*
 * Declares five scan states; their ordinals follow this declaration order.
 */
package com.lanverio.mao.agent.autonetwork;

public enum ScanState {
	off, start, on,
	stop,
	evt
}
