package com.lanverio.mao.agent.tunnel.web;

/**
 * What a routed download may write next: the ready chunk at its read offset (length 0 when none is
 * ready yet, -1 when the buffer is gone), the network it came from, and how long to pause after it.
 */
public final class ChunkInfo {

	BufferChunk chunk;
	int length;
	byte[] data;
	int netType = -1;
	int delay;

	public final int getSize() {
		return length;
	}

	public final byte[] getData() {
		return data;
	}

	public final int getNetworkType() {
		return netType;
	}

	public final int getDelay() {
		return delay;
	}
}
