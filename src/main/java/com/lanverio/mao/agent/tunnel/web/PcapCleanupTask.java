/*
 * Deletes every entry in the app's external "pcap" directory when run, and does nothing when that
 * directory is missing or not writable.
 */
package com.lanverio.mao.agent.tunnel.web;

import java.io.File;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;

final class PcapCleanupTask extends NamedRunnable {
	
	PcapCleanupTask(final String tag) {
		super(tag);
	}
	
	@Override
	protected final void execute() {
		final File pcapPath = new File(AgentConfig.getAppContext().getExternalFilesDir(null), "pcap");
		if (pcapPath.exists()) {
			if (pcapPath.canWrite()) {
				final File[] files = pcapPath.listFiles();
				// listFiles returns null on an I/O error, and delete results are ignored, so a
				// subdirectory that is not empty stays.
				if (files != null) {
					for (final File file : files) {
						file.delete();
					}
				}
			}
		}
	}
}
