/*
 * Bundles a reference to the owning AgentInfoDatabase with package-private boolean status flags
 * and one integer counter.
 */
package com.lanverio.mao.db;

public final class DatabaseFlags implements Cloneable {
	final AgentInfoDatabase owner;
	
	boolean dirty;
	boolean stale;
	boolean paused;
	boolean closed;
	boolean ready;
	boolean locked;
	int count;

	public DatabaseFlags(AgentInfoDatabase owner) {
		this.owner = owner;
	}
}
