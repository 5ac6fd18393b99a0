/*
 * Visitor that finds stalled reads among READING requests that have a method. Once more than 30 s
 * have passed since the last activity time, it closes the output stream and ignores close errors.
 * From 60 s it also adds the request to the caller's list. For example, 45 s idle only closes the
 * stream, while 70 s closes it and lists the request. It returns false for every item.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;

import java.io.IOException;
import java.util.ArrayList;

final class LongTailVisitor implements ItemVisitor {
    final ProxyController   controller;
    final ArrayList         list;
    
    LongTailVisitor(ProxyController controller, ArrayList list) {
    	this.controller = controller;
        this.list = list;
    }

	@Override
	public final boolean visit(DownloadRequest donwloadRequest) {
		long diffTime;
		if (donwloadRequest.getState() == ItemState.READING && donwloadRequest.hasNoMethod() == false) {
			diffTime = System.currentTimeMillis() - donwloadRequest.getLastTime();
			if (diffTime > 30000) {
				if (donwloadRequest.getOutputStream() != null) {
					try {
						donwloadRequest.getOutputStream().close();
					} catch (IOException e) {
					}
				}

				if (diffTime >= 60000) {
					if (AgentConfig.isDebug()) {
						WebManager.log("XDownloading disconnect a long tail request : time gap = " + diffTime + "(msec) " + donwloadRequest);
					}
					if (list != null) {
						list.add(donwloadRequest);
					}
				}
			}

		}
		return false;
	}
}
