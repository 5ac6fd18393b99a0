/*
 * One fixed slot of a ChunkBuffer: a byte array with its stream start offset, length and index,
 * tied to its owner.
 */
package com.lanverio.mao.agent.tunnel.web;

public final class BufferChunk
{
    public volatile int     index;
    public volatile long    startPos;
    public volatile int     length;
    public volatile byte[]  data;
    public volatile int     sequence;
    public volatile int     netType;
    final ChunkBuffer       owner;
    
    public BufferChunk(ChunkBuffer buffer) {
        owner = buffer;
    }
}
