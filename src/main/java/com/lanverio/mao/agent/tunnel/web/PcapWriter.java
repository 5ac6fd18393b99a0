/*
 * Appends a text dump of one direction's traffic for one host to a file in the external "pcap"
 * directory. Each session is bracketed by BEGIN and END marker lines that share the timestamp
 * taken at open. Callers call open, then write once per chunk, then close; a failed open leaves
 * writer null, so the later calls do nothing. isEnabled gates capture on a debug build together
 * with isConfigAX107, and start4 clears old dumps on a new thread when capture is enabled.
 */
package com.lanverio.mao.agent.tunnel.web;

import java.io.File;
import java.io.FileWriter;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.device.DateUtil;

import org.apache.http.HttpHost;

public final class PcapWriter {
	private final Direction direction;
	private final HttpHost host;
	
	public PcapWriter(final Direction direction, final HttpHost host) {
		this.direction = direction;
		this.host = host;
	}
	
	private FileWriter writer;
	private String timestamp;
	
	public final void open(final long saveTime) {
		try {
			final String fileName = "pcap-" + direction + "-" + host.getHostName() + ".txt";
			final File pcapPath = new File(AgentConfig.getAppContext().getExternalFilesDir(null), "pcap");
			
			if (!pcapPath.exists()) pcapPath.mkdir();
			
			timestamp = DateUtil.formatDate(saveTime, "yyyy-MM-dd kk:mm:ss.SSS");
			// The file is opened in append mode, so sessions for the same direction and host pile
			// up in one file.
			writer = new FileWriter(new File(pcapPath, fileName), true);
			writer.write("\n##### " + timestamp + " BEGIN\n");
		} catch (final Throwable tx) {
			AmsLog.logException("PROJX", "TunnelLink", tx);
		}
	}
	
	public final void close(final long totalBytes) {
		if (writer != null) {
			try {
				try {
					writer.write("\n##### " + timestamp + " END bytes=" + totalBytes + "\n");
				} finally {
					writer.close();
				}
			} catch (final Throwable tx) {
				AmsLog.logException("PROJX", "TunnelLink", tx);
			}
			writer = null;
		}
	}
	
	public final void write(final char[] data, final int count) {
		if (writer != null) {
			try {
				writer.write(data, 0, count);
			} catch (final Throwable tx) {
				AmsLog.logException("PROJX", "TunnelLink", tx);
				// A failed write ends the session with bytes=-1 and stops any further writes.
				close(-1L);
			}
		}
	}
	
	public static boolean isEnabled() {
		return AgentConfig.isDebug() && AgentPrefs.isConfigAX107();
	}
	
	public static void start4() {
		if (isEnabled()) {
			final Thread pcapCleanupThread = new Thread(new PcapCleanupTask("TunnelLink"));
			pcapCleanupThread.start();
		}
	}
}
