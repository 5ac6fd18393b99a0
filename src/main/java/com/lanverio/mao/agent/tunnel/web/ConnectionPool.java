/*
 * Contract for a pool that leases and releases WebConnection objects, looks up an address with a
 * timeout and reacts to network events. It also tracks DownloadRequest items: adding, removing,
 * finding by host, and setting their ItemState and busy flag. getConnection can fail with
 * ServerException.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.exception.ServerException;

import java.net.InetAddress;

public interface ConnectionPool {
    WebConnection   getConnection(String mode, int state) throws ServerException;
    void            release(WebConnection connection);
    InetAddress     getAddress(int timeout);
    int             size();
    
    void            onNetworkEvent(StatusMessage message, int type);
    
    void            remove(DownloadRequest request);
    void            setState(DownloadRequest request, ItemState state);
    void            setBusy(DownloadRequest request, boolean toggle);
    DownloadRequest findContent(String host, int count);
    
    boolean         isConnected();
    boolean         contains(DownloadRequest request);
    void            add(DownloadRequest request);
    boolean         isReady();
    void            reset();
}
