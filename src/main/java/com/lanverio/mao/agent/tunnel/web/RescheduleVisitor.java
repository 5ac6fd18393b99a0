/*
 * Visitor that NetworkChangeTask runs once the boost route is up, to pick requests to boost. It
 * considers only network-type-1 requests that have connected at least once. RESPOND and READING
 * requests must pass canRetry and isBoostEligible; ERROR, DONE and FAIL requests are skipped.
 */
package com.lanverio.mao.agent.tunnel.web;

final class RescheduleVisitor implements ItemVisitor {
	final NetworkChangeTask task;
	
	RescheduleVisitor(NetworkChangeTask task) {
		this.task = task;
	}

	@Override
	public final boolean visit(DownloadRequest request) {
		if (request.getNetworkType() == 1 && request.getConnectCount() > 0) {
			switch (request.getState()) {
				case RESPOND:
				case READING:
					if (!task.controller.canRetry(request) ||!task.controller.isBoostEligible(request)) {
						return false;
					}
					break;
				case ERROR:
				case DONE:
				case FAIL:
					return false;
			}

			if (!request.hasNoMethod() && !task.controller.isLargeDownload(request)) {
				if (request.getConnectCount() > 1) {
					task.controller.boostRequest(request);
				} else {
					long connectTime = request.getConnectTime();
					long elapsedTime = System.currentTimeMillis() - connectTime;
					
					// A request with a single connection must be over 2 s old, e.g. 1.5 s waits
					// and 2.5 s boosts. A request with more than one connection is boosted at
					// once.
					if (elapsedTime > 2000) {
						task.controller.boostRequest(request);
					}
				}
			}
		}
		return false;
	}
}
