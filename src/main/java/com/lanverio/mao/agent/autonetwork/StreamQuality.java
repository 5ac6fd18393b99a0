/*
 * Declares four constants LQ, MQ, HQ and PQ, with ordinals 0 to 3.
 */
package com.lanverio.mao.agent.autonetwork;

public enum StreamQuality {
	LQ,
	MQ,
	HQ,
	PQ;
}
