/*
 * Copies bytes one way from a source socket to a target socket until end of stream and counts
 * them. When an optional download request is given, it reports progress on it to the tracker, and
 * when a positive save time was given it dumps the bytes to a PcapWriter. pipe and close are both
 * synchronized on this object, so a close from another thread waits until pipe returns. close sets
 * finished, wakes waiting threads and ends the pcap session with the current byte count.
 */
package com.lanverio.mao.agent.tunnel.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.server.handler.WebHandler;
import org.apache.http.Consts;

import org.apache.http.HttpHost;

public final class TunnelLink {
	
	public TunnelLink(final Direction direction, final HttpHost host, final WebHandler tracker, final long saveTime) {
		this.direction = direction;
		this.host = host;
		this.tracker = tracker;
		
		// A zero or negative saveTime turns capture off and leaves pcapWriter null.
		if (0L < saveTime) {
			pcapWriter = new PcapWriter(direction, host);
			pcapWriter.open(saveTime);
		}
	}
	
	private final String logTag = "TunnelLink@" + Integer.toHexString(hashCode()); 
	
	private volatile boolean finished;
	
	public final boolean isFinished() { return finished; }
	
	public final synchronized void close() {
		finished = true;
		
		notifyAll();
		
		if (pcapWriter != null) {
			pcapWriter.close(bytesCopied);
		}
	}
	
	private final Direction direction;
	private final HttpHost host;

	private volatile long bytesCopied;
	private final WebHandler tracker;
	private PcapWriter pcapWriter;

	public final synchronized void pipe(final Socket source, final Socket target, final DownloadRequest transfer) throws IOException, InterruptedException {
		if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, direction + " started " + host + " " + source + " -> " + target + "");
		
		final byte[] byteData = new byte[8192];
		final InputStream input = source.getInputStream();
		final OutputStream output = target.getOutputStream();
		// The count is reset for each pipe call, and close reports it to the pcap END line.
		bytesCopied = 0L;
		// The request is marked READING before the copy and DONE in the finally block, even when a
		// read or write throws.
		if (transfer != null) tracker.attach(transfer, ItemState.READING);
		try {
			final long delayStart = System.currentTimeMillis();
			while(true) {
				final int count = input.read(byteData);
		        if(0 > count) {
		        	if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, direction + " EOS: " + count + " " + host);
		        	// The delay is measured from delayStart, which is taken once before the loop,
		        	// not from each read.
		        	if (transfer != null) transfer.addDelay(delayStart);
		        	
		        	if (0L < 0L) {
			        		if (!finished) {
			        			if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, direction + " wait: 0 " + host);
			        			wait(0L);
			        		}
		        	}
		        	break;
		        }
		        if (transfer != null) transfer.addBytes(count, delayStart);
				output.write(byteData, 0, count);
				// After forwarding, the chunk is counted and, when capturing, decoded as
				// ISO-8859-1. That charset maps each byte to exactly one char, so count also
				// bounds the chars written: 8192 bytes give 8192 chars.
				bytesCopied += count;
				
				// dump the copied bytes as text into the pcap file
				if (pcapWriter != null) pcapWriter.write(Consts.ISO_8859_1.decode(ByteBuffer.wrap(byteData, 0, count)).array(), count);
		    } // while
		} finally {
			if (transfer != null) tracker.attach(transfer, ItemState.DONE);
			try {
				// Closing a socket's stream closes the socket, so both sockets end here;
				// IOExceptions are ignored so that the remaining cleanup and the log line still
				// run.
				input.close();
			} catch (final IOException ignore) {
			}
			try {
				output.flush();
				output.close();
			} catch (final IOException ignore) {
			}
			if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, direction + " stopped " + host + " " + source + " -> " + target + " bytes=" + bytesCopied);
		}
	}
	
}
