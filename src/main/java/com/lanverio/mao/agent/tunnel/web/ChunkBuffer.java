/*
 * Pools 128 byte arrays of 8192 bytes each and moves them through three lists to stage stream data
 * by position. acquireChunk moves a free chunk into the working list with a rising index.
 * addReadyChunk moves a filled chunk into the ready list, kept sorted by startPos, and
 * findReadyChunk locates the chunk that covers a read offset. returnReadyChunk and
 * returnWorkingChunk put chunks back in the free list. After each change the buffer recomputes
 * minPos, maxPos and the contiguous byte count, turning throttling on at 95% of capacity and off
 * below 5%. start must run before any chunk can be acquired.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;

import java.util.ArrayList;
import java.util.List;

public final class ChunkBuffer
{
	private final String logTag = "XBuffer XStream@" + Integer.toHexString(this.hashCode());
	
	/**
	 * While this is false, acquireChunk returns null; start sets it and destroy clears it.
	 */
	private volatile boolean started;
	/**
	 * Next chunk index handed out by acquireChunk; start resets it to 0.
	 */
	private volatile int sequence;
	
	/**
	 * minPos is the first ready chunk's startPos and maxPos the end of the last one; both are 0
	 * when no chunk is ready.
	 */
	private volatile long minPos;
	private volatile long maxPos;
	private volatile long readPos;
	/**
	 * Bytes in the unbroken run of ready chunks starting at minPos, not the sum of all ready
	 * chunks.
	 */
	private volatile int bufferedBytes;
	private volatile boolean bufferFull;
	/**
	 * Throttle flag with hysteresis, set and cleared only in updateThrottling.
	 */
	private volatile boolean fastForward;
	
	private final int chunkCount;
	private final int chunkSize;
	
	private BufferChunk[] chunks;
	/**
	 * A chunk sits in at most one of these lists. Each list is its own monitor, and no method
	 * holds two list locks at once.
	 */
	private List freeChunks;
	private List workingChunks;
	private List readyChunks;

	/**
	 * Allocates all 128 × 8192 bytes up front, 1,048,576 in total; the lists stay empty until
	 * start fills freeChunks.
	 */
	public ChunkBuffer()
	{
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", logTag, "XBuffer(128, 8192)");
		}
		this.chunkCount = 128;
		this.chunkSize = 8192;
		
		this.chunks = new BufferChunk[chunkCount];
		for (int i = 0; i < chunks.length; i++) {
			chunks[i] = new BufferChunk(this);
			chunks[i].data = new byte[chunkSize];
		}
		
		freeChunks = new ArrayList();
		workingChunks = new ArrayList();
		readyChunks = new ArrayList();
	}
	
	@Override
	public final String toString()
	{
		return "XBuffer[started=" + started + " count=" + sequence + " ready=" + readyChunks.size() + " working=" +
			workingChunks.size() + " free=" + freeChunks.size() + " buffered=" + bufferedBytes +
			"(min:" + minPos + ",max:" + maxPos + ",read:" + readPos + ") state=" + getUsagePercent() + " full=" + bufferFull + " trottling=" +
			fastForward + "]";
	}
	
	/**
	 * Drops every chunk and its array and clears started, so acquireChunk returns null from then
	 * on.
	 */
	public final synchronized void destroy()
	{
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", logTag, "destroy()");
		}
		
		this.started = false;
		
		if (chunks != null) {
			for (int i = 0; i < chunks.length; i++) {
				if (chunks[i] != null) {
					chunks[i].data = null;
					chunks[i] = null;
				}
			}
			chunks = null;
		}
	}
	
	/**
	 * Sets every chunk's fields to -1 and puts all 128 chunks in freeChunks, then empties the
	 * other lists and zeroes positions, counters and flags.
	 */
	public final synchronized void start()
	{
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", logTag, "start()");
		}
		
		started = true;
		sequence = 0;
		
		synchronized (freeChunks) {
			freeChunks.clear();
			for (int i = 0; i < chunks.length; i++) {
				chunks[i].index = -1;
				chunks[i].startPos = -1;
				chunks[i].length = -1;
				chunks[i].sequence = -1;
				freeChunks.add(chunks[i]);
			}
		}
		
		synchronized (workingChunks) {
			workingChunks.clear();
		}
		
		synchronized (readyChunks) {
			readyChunks.clear();
		}
		
		minPos = 0;
		maxPos = 0;
		readPos = 0;
		bufferedBytes = 0;
		bufferFull = false;
		fastForward = false;
	}
	
	public final boolean isStarted()
	{
		return started;
	}
	
	private int capacityBytes()
	{
		return (chunkCount * chunkSize);
	}
	
	public final double getUsagePercent()
	{
		// Multiplying by 100.0 first keeps the division in floating point; for example, 524,288 of
		// 1,048,576 bytes gives 50.0.
		return (bufferedBytes * 100.0 / capacityBytes());
	}
	
	public final boolean isThrottling()
	{
		return fastForward;
	}
	
	/**
	 * Takes the oldest free chunk, stamps it with the next index, startPos and the full array
	 * length, and moves it to the working list. Returns null when not started or when no chunk is
	 * free. The first such miss logs once and sets bufferFull until a later acquire succeeds.
	 */
	public final BufferChunk acquireChunk(long startPos)
	{
		BufferChunk chunk = null;
		
		if (started) {
			synchronized (freeChunks) {
				if (freeChunks.isEmpty() == false) {
					chunk = (BufferChunk) freeChunks.remove(0);
				}
			}
			
			if (chunk != null) {
				synchronized (workingChunks) {
					// Once sequence++ passes Integer.MAX_VALUE it wraps negative, so this restarts
					// numbering at 0.
					if (sequence < 0) {
						sequence = 0;
					}
					chunk.index = sequence++;
					chunk.startPos = startPos;
					chunk.length = chunk.data.length;
					workingChunks.add(chunk);
				}
				bufferFull = false;
			} else {
				if (bufferFull == false) {
					bufferFull = true;
					if (AgentConfig.isDebug()) {
						AmsLog.logDebug("PROJX", logTag, "Buffer full !!! : buffered byte = " + bufferedBytes + "[min:" + minPos + " max:" + maxPos + "]");
					}
				}
			}
		}

		return chunk;
	}
	
	/**
	 * Moves a chunk from the working list to the ready list, keeping the ready list sorted by
	 * startPos. A chunk missing from the working list is ignored, which also stops the same chunk
	 * being added twice.
	 */
	public final void addReadyChunk(BufferChunk chunk)
	{
		synchronized (workingChunks) {
			if (workingChunks.remove(chunk) == false) {
				if (AgentConfig.isDebug()) {
					AmsLog.logError("PROJX", logTag, "addReadyList(" + chunk + ") error !!! : failed to find it in the working list, list size = " + workingChunks.size() + ")");
				}
				return;
			}
		}
		
		synchronized (readyChunks) {
			// The first ready chunk defines the range alone: startPos 8192 with length 8192 gives
			// minPos 8192, maxPos 16384 and 8192 buffered bytes.
			if (readyChunks.isEmpty()) {
				readyChunks.add(chunk);
				minPos = chunk.startPos;
				maxPos = (chunk.startPos + chunk.length);
				bufferedBytes = chunk.length;
			} else {
				// Prepending extends the count only if this chunk ends exactly where the old first
				// chunk began; otherwise the run from the new minPos is just this chunk.
				if (chunk.startPos < minPos) {
					BufferChunk chunk2 = (BufferChunk) readyChunks.get(0);
					readyChunks.add(0, chunk);
					
					minPos = chunk.startPos;
					
					if (chunk2 != null && chunk2.startPos == (chunk.startPos + chunk.length)) {
						bufferedBytes += chunk.length;
					} else {
						bufferedBytes = chunk.length;
					}
				} else {
					// Appending at or past the end recounts only when the chunk touches the
					// previous last chunk, since a gap cannot lengthen the leading run.
					if (chunk.startPos >= maxPos) {
						BufferChunk chunk2 = (BufferChunk) readyChunks.get(readyChunks.size() - 1);
						readyChunks.add(chunk);
						
						maxPos = (chunk.startPos + chunk.length);

						if (chunk2 != null && (chunk2.startPos + chunk2.length) == chunk.startPos) {
							updateBufferedBytes();
						}
					} else {			
						// Inserts before the first chunk with a larger startPos, so a chunk with
						// an equal startPos goes after the existing ones. The insert may close a
						// gap, so the count is recomputed in full.
						try {
							int size = readyChunks.size();
							int i;
							for (i = 0; i < size; ++i) {
								BufferChunk chunk3 = (BufferChunk) readyChunks.get(i);
								if (chunk3 != null && chunk.startPos < chunk3.startPos) {
									break;
								}
							}
							readyChunks.add(i, chunk);
						} catch (IndexOutOfBoundsException e) {
						}
						
						updateBufferedBytes();
					}
				}
			}
		}
		
		updateThrottling();
	}
	
	/**
	 * Returns the ready chunk whose range from startPos to startPos+length covers readPos, or
	 * null; the parameter shadows the field. The unlocked check against minPos and maxPos rejects
	 * offsets outside every ready chunk. Example: with chunks at 0 and 8192, each 8192 long,
	 * readPos 9000 returns the second.
	 */
	public final BufferChunk findReadyChunk(long readPos)
	{
		BufferChunk chunk = null;
		
		if (readPos < minPos || readPos >= maxPos) {
			return chunk;
		}
		
		synchronized (readyChunks) {
			try {
				int size = readyChunks.size();
				for (int i = 0; i < size; i++) {
					chunk = (BufferChunk) readyChunks.get(i);
					if (chunk == null) {
						if (AgentConfig.isDebug()) {
							AmsLog.logError("PROJX", logTag, "Chunk in the ready list is null !!! : list size = " + readyChunks.size() + ", index = " + i + ", buffered bytes = " + bufferedBytes + "[min:" + minPos + " max:" + maxPos + "])");
						}
						break;
					}

					if (readPos >= chunk.startPos && readPos < (chunk.startPos + chunk.length)) {
						return chunk;
					}
				}
			} catch (IndexOutOfBoundsException e) {
			}
			chunk = null;
		}
		
		return chunk;
	}
	
	/**
	 * Frees a chunk after it has been read, recounts the ready range, and records readPos as the
	 * chunk's last byte offset; startPos 8192 with length 8192 gives 16383. A chunk missing from
	 * the ready list is ignored.
	 */
	public final void returnReadyChunk(BufferChunk chunk)
	{
		synchronized (readyChunks) {
			if (readyChunks.remove(chunk) == false) {
				if (AgentConfig.isDebug()) {
					AmsLog.logError("PROJX", logTag, "returnReadyChunk(" + chunk + ") error !!! : failed to find it in the ready list, list size = " + readyChunks.size() + ")");
				}
				return;
			}
			
			updateBufferedBytes();
		}

		synchronized (freeChunks) {
			freeChunks.add(chunk);
		}
	
		readPos = (chunk.startPos + (chunk.length - 1));

		updateThrottling();
	}
	
	/**
	 * Puts a working chunk straight back in the free list without it ever becoming ready; an
	 * unknown chunk is ignored.
	 */
	public final void returnWorkingChunk(BufferChunk chunk)
	{
		synchronized (workingChunks) {
			if (workingChunks.remove(chunk) == false) {
				if (AgentConfig.isDebug()) {
					AmsLog.logError("PROJX", logTag, "returnWorkingChunk(" + chunk + ") error !!! : failed to find it in the working list, list size = " + workingChunks.size() + ")");
				}
				return;
			}
		}
		
		synchronized (freeChunks) {
			freeChunks.add(chunk);
		}
	}
	
	/**
	 * Recomputes minPos, maxPos and bufferedBytes from the sorted ready list. Example: chunks at
	 * 0, 8192 and 24576, each 8192 long, give minPos 0, maxPos 32768 and bufferedBytes 16384.
	 */
	private void updateBufferedBytes()
	{
		// Callers already hold this lock; reentry is allowed.
		synchronized (readyChunks) {
			if (readyChunks.isEmpty()) {
				minPos = 0;
				maxPos = 0;
				bufferedBytes = 0;
			} else {
				try {
					BufferChunk chunk = (BufferChunk) readyChunks.get(0);
					BufferChunk chunk2 = (BufferChunk) readyChunks.get(readyChunks.size() - 1);

					minPos = chunk.startPos;
					maxPos = (chunk2.startPos + chunk2.length);
					
					// Only the contiguous run starting at the first chunk counts as buffered
					int length = chunk.length;
					long next = (chunk.startPos + chunk.length);
					try {
						int size = readyChunks.size();
						for (int i = 1; i < size; i++) {
							BufferChunk chunk3 = (BufferChunk) readyChunks.get(i);
							if (chunk3.startPos == next) {
								length += chunk3.length;
								next = (chunk3.startPos + chunk3.length);
							} else {
								break;
							}
						}
					} catch (IndexOutOfBoundsException e) {
					}
					bufferedBytes = length;
				} catch (NullPointerException e) {
					if (AgentConfig.isDebug()) {
						AmsLog.logError("PROJX", logTag, e + " at updateBufferedBytes() !!! : list size = " + readyChunks.size() + ")");
					}
					minPos = 0;
					maxPos = 0;
					bufferedBytes = 0;
				}
			}
		}
	}
	
	/**
	 * Hysteresis over 1,048,576 bytes of capacity: throttling turns on once bufferedBytes reaches
	 * 996,148 (95%) and turns off only at 52,428 or fewer (below 5%). Between the two it keeps its
	 * current state.
	 */
	private void updateThrottling()
	{
		double percent = (bufferedBytes * 100.0 / capacityBytes());

		if (percent >= 95.0) {
			if (fastForward == false) {
				fastForward = true;
				if (AgentConfig.isDebug()) {
					AmsLog.logWarn("PROJX", logTag, "throttling ON !!! " + this);
				}
			}
		} else if (percent < 5.0) {
			if (fastForward == true) {
				fastForward = false;
				if (AgentConfig.isDebug()) {
					AmsLog.logWarn("PROJX", logTag, "throttling OFF !!! " + this);
				}
			}
		}
	}
}
