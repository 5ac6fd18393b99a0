/*
 * Contract for an object that reports a single int count.
 */
package com.lanverio.mao.agent.aat.address;

public interface Countable {
	
	public int count();

}
