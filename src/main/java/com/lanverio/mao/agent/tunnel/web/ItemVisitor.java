package com.lanverio.mao.agent.tunnel.web;

/**
 * Callback for TransferQueue.forEachItem; the boolean it returns is ignored there.
 */
public interface ItemVisitor
{
	boolean visit(DownloadRequest item);
}
