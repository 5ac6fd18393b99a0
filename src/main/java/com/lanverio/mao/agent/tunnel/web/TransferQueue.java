/*
 * Tracks a proxy's in-flight download requests in a synchronized map keyed by request id, keeps
 * the owner's current, peak and total counters, and drives a shared ON/OFF switch. acquire sets
 * the switch ON and release sets it OFF; each change is reported to the owner and its boost
 * manager. enqueue and dequeue add and remove requests and fire reportStart and reportEnd.
 * Internal requests skip the map, the switch and the limit. The scanning methods skip finished
 * requests. For RESPOND or READING requests they drop redirected, method-less ones with bytes done
 * whose last activity is old enough.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.annotation.SuppressLint;

import com.lanverio.mao.agent.AgentConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TransferQueue
{
	private final ProxyController owner;
	private final String logTag = "XDownEnQueue@" + Integer.toHexString(hashCode());
	/**
	 * Declared volatile, though every accessor here also holds the object lock.
	 */
	private volatile QueueSwitch state = QueueSwitch.OFF;
	/**
	 * Cap on queued external requests; 0 means no cap, which is what the constructor sets.
	 */
	private final int limit;
	/**
	 * Raw map from getId() to DownloadRequest; values are cast on read.
	 */
	private final Map items;

	@SuppressLint("UseSparseArrays")
	public TransferQueue(ProxyController owner)
	{
		this.owner = owner;
		this.limit = 0;
		this.items = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Builds for example "XQueue[OF 3/0 5/12]": the switch name cut to two letters (ON or OF),
	 * size, limit, then the owner's peak and total.
	 */
	public final String toString()
	{
		return "XQueue["
			+ this.state.name().substring(0, 2)
			+ " "
			+ size()
			+ "/"
			+ this.limit
			+ " "
			+ this.owner.downloadStats.peak
			+ "/"
			+ this.owner.downloadStats.total
			+ "]";
	}
	
	/**
	 * Visits every queued item under the lock; the visitor's return value never stops the walk,
	 * and a visitor that changes the map would break the iterator.
	 */
	public final synchronized void forEachItem(final ItemVisitor visitor)
	{
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				visitor.visit(item);
			} while (iterator.hasNext());
	}
	
	public final synchronized int size()
	{
		return this.items.size();
	}

	public final synchronized QueueSwitch getState()
	{
		return this.state;
	}

	/**
	 * Internal items leave the switch alone. Otherwise it is set OFF, the boost manager gets
	 * onAgentEvent, and the owner is sent the state with the item's port, even if the switch was
	 * already OFF.
	 */
	public final synchronized void release(final DownloadRequest item)
	{
		if (!item.isInternal())
		{
			this.state = QueueSwitch.OFF;
			this.owner.getBoostManager().onAgentEvent();
			this.owner.reportState(this.state, item.getPort());
		}
	}

	/**
	 * Returns the switch value seen before the call; internal items always get ON with no change.
	 * Only an OFF to ON change fires onServiceEvent and reportState, so a second acquire while ON
	 * just returns ON.
	 */
	public final synchronized QueueSwitch acquire(final DownloadRequest item)
	{
		final QueueSwitch prevState;
		if (item.isInternal())
			prevState = QueueSwitch.ON;
		else
		{
			prevState = this.state;
			if (prevState == QueueSwitch.OFF)
			{
				this.state = QueueSwitch.ON;
				this.owner.getBoostManager().onServiceEvent();
				this.owner.reportState(this.state, item.getPort());
			}
		}
		return prevState;
	}

	public final synchronized void clear()
	{
		this.items.clear();
	}
	
	/**
	 * Internal items only bump total. External items are put in the map, replacing any with the
	 * same id, and update current, total and peak.
	 */
	public final synchronized void enqueue(final DownloadRequest item) throws InterruptedException
	{
		if (item.isInternal())
			this.owner.downloadStats.total++;
		else
		{
			if (this.limit > 0)
				if (this.limit <= this.items.size())
				{	if (AgentConfig.isDebug())
						AmsLog.logWarn("PROJX", this.logTag, "waiting " + this.toString() + " " + item);
					// wait() gives up the lock until another thread notifies this queue; an
					// InterruptedException reaches the caller and the item is not added.
					this.wait();
				}
			final DownloadRequest prevItem = (DownloadRequest)this.items.put(item.getId(), item);
			this.owner.downloadStats.current = this.items.size();
			++this.owner.downloadStats.total;
			// Peak only grows; for example, peak 4 with the size now 5 becomes 5.
			if (this.owner.downloadStats.peak < this.items.size())
				this.owner.downloadStats.peak = this.items.size();
			if (AgentConfig.isDebug())
				AmsLog.logDebug("PROJX", this.logTag, "added   " + this.toString() + " " + item + " " + prevItem);
		}
		// reportStart runs for internal and external items alike.
		this.owner.reportStart(item);
	}

	/**
	 * An unknown id leaves prevItem null. reportEnd runs for internal items too.
	 */
	public final synchronized void dequeue(final DownloadRequest item)
	{
		if (!item.isInternal())
		{
			final DownloadRequest prevItem = (DownloadRequest)this.items.remove(item.getId());
			// current is refreshed even when the id was not in the map.
			this.owner.downloadStats.current = this.items.size();
			if (AgentConfig.isDebug())
				AmsLog.logDebug("PROJX", this.logTag, "removed " + this.toString() + " " + item + " " + prevItem);
		}
		this.owner.reportEnd(item);
	}
	
	/**
	 * Returns true on the first unfinished item that is still a boost candidate, and the loop
	 * stops there. An item qualifies when its total bytes do not exceed the owner's boost delay
	 * for it, its address is not local, and it does not have bad type 7.
	 */
	public final synchronized boolean hasPending()
	{
		boolean result = false;
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				switch (item.getState())
				{	case FAIL:
					case ERROR:
					case DONE:
						break;
					case RESPOND:
					case READING:
						// items that need no boost are skipped; the rest fall through to the size check
						if (item.hasNoMethod())
						{	if (item.getNetworkType() == 1)
								break;
							// Example: network type 0, 1 byte done, redirected, last activity 12 s
							// ago, so it is skipped.
							if (item.getNetworkType() == 0 && item.getBytesDone() > 0L && item.isRedirected() && System.currentTimeMillis() - item.getLastTime() >= 10000L)
								break;
						}
						else if (item.getNetworkType() == 1 && (!item.isGet() || item.getTotalBytes() < 0L && item.getBytesDone() >= 8192L))
							break;
					default:
						// A negative total passes this check against any non-negative delay.
						if (item.getTotalBytes() <= this.owner.getBoostDelay(item) && !item.isLocalAddress() && !item.hasBadType(7))
						{
							result = true;
							// This break leaves only the switch; the loop condition then ends the
							// walk because result is true.
							break;
						}
						break;
				}
			} while (iterator.hasNext() && !result);
		return result;
	}

	/**
	 * Counts unfinished items. A RESPOND or READING item is left out when it has no method, has
	 * bytes done, was redirected, and has been idle 10 s (network type 0) or 5 s (any other type).
	 */
	public final synchronized int countActive()
	{
		int count = 0;
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				switch (item.getState())
				{	case FAIL:
					case ERROR:
					case DONE:
						break;
					case RESPOND:
					case READING:
						// Example: idle 6 s is skipped for type 1 but counted for type 0.
						if (item.hasNoMethod() && item.getBytesDone() > 0L && item.isRedirected())
							if (item.getNetworkType() == 0)
							{	if (System.currentTimeMillis() - item.getLastTime() >= 10000L)
									break;
							}
							else
								if (System.currentTimeMillis() - item.getLastTime() >= 5000L)
									break;
					// RESPOND and READING items that pass the idle filter fall through to be
					// counted.
					default:
						++count;
						break;
				}
			} while (iterator.hasNext());
		return count;
	}
	
	/**
	 * Uses the countActive filter, tallies type 1 into wifiCount and type 0 into cellCount, and
	 * ignores other types. It returns cellCount <= wifiCount: 2 and 3 gives false, and an empty
	 * queue gives true.
	 */
	public final synchronized boolean isBalanced()
	{
		int wifiCount = 0;
		int cellCount = 0;
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				switch (item.getState())
				{	case FAIL:
					case ERROR:
					case DONE:
						break;
					case RESPOND:
					case READING:
						if (item.hasNoMethod() && item.getBytesDone() > 0L && item.isRedirected())
							if (item.getNetworkType() == 0)
							{	if (System.currentTimeMillis() - item.getLastTime() >= 10000L)
									break;
							}
							else
								if (System.currentTimeMillis() - item.getLastTime() >= 5000L)
									break;
					default:
						if (item.getNetworkType() == 1)
							++wifiCount;
						else if (item.getNetworkType() == 0)
							++cellCount;
						break;
				}
			} while (iterator.hasNext());
		return cellCount <= wifiCount;
	}

	/**
	 * Same filter as countActive, but counts only network type 1 items.
	 */
	public final synchronized int countPrimary()
	{
		int count = 0;
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				switch (item.getState())
				{	case FAIL:
					case ERROR:
					case DONE:
						break;
					case RESPOND:
					case READING:
						if (item.hasNoMethod() && item.getBytesDone() > 0L && item.isRedirected())
							if (item.getNetworkType() == 0)
							{	if (System.currentTimeMillis() - item.getLastTime() >= 10000L)
									break;
							}
							else
								if (System.currentTimeMillis() - item.getLastTime() >= 5000L)
									break;
					default:
						if (item.getNetworkType() == 1)
							++count;
						break;
				}
			} while (iterator.hasNext());
		return count;
	}

	/**
	 * Considers READING items only; after the same idle filter it counts type 1 items with more
	 * than 65536 bytes done.
	 */
	public final synchronized int countLarge()
	{
		int count = 0;
		final Iterator iterator = this.items.values().iterator();
		if (iterator.hasNext())
			do
			{
				final DownloadRequest item = (DownloadRequest)iterator.next();
				switch (item.getState())
				{	case READING:
						if (item.hasNoMethod() && item.getBytesDone() > 0L && item.isRedirected())
							if (item.getNetworkType() == 0)
							{	if (System.currentTimeMillis() - item.getLastTime() >= 10000L)
									break;
							}
							else
								if (System.currentTimeMillis() - item.getLastTime() >= 5000L)
									break;
						// Exactly 65536 bytes is not counted; 65537 is.
						if (item.getNetworkType() == 1 && item.getBytesDone() > 65536L)
							++count;
					// Falling through from READING is harmless since this case only breaks.
					default:
						break;
				}
			} while (iterator.hasNext());
		return count;
	}
}
