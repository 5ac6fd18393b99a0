/*
 * Relays one proxied connection by pairing a client socket accepted by the agent with a new
 * outbound socket to the item's host, moving bytes through two TunnelLink objects: one runs on the
 * calling thread and one on a TunnelThread. relay gets a DownloadRequest from the WebHandler
 * registry and waits until the registry reports a connection for it. It then resolves and connects
 * with five-second limits, corrects the item's network type from the socket's local address, and
 * pipes until the up direction ends. Failed attempts loop, updating registry state, until the
 * item's connect count passes 10; then the error is reported and the item is marked FAIL.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.aat.address.AddressResolver;
import com.lanverio.mao.agent.aat.server.handler.WebHandler;
import com.lanverio.mao.device.StringUtil;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpServerConnection;
import org.apache.http.RequestLine;

public final class Tunnel {
    /**
     * Per-instance log tag built from the identity hash in hex, e.g. Tunnel@1b6d3586; TunnelThread
     * logs under the same tag.
     */
    final String tag = "Tunnel@" + Integer.toHexString(hashCode());
    /**
     * Only the URI of this request line is used for routing; it and the headers otherwise feed
     * toString.
     */
    public final RequestLine destination;
    public final Header[] hops;
    private final WebHandler registry;
    /**
     * Both links are set in relay before the relay thread starts, so TunnelThread, which reads
     * them, sees them through the happens-before edge of Thread.start; each side checks the
     * other's isFinished when closing.
     */
    TunnelLink upPipe, downPipe;

    public Tunnel(HttpRequest routeSpec, WebHandler registry) {
        this.destination = routeSpec.getRequestLine();
        this.hops = routeSpec.getAllHeaders();
        this.registry = registry;
    }

    @Override
    public final String toString() {
        String rs = "";
        // Each header is wrapped in brackets and appended in order after the request line.
        if (hops != null) {
            for (Header h : hops)
                rs += "[" + h + "]";
        }
        return "Tunnel[" + destination + "," + rs + "]";
    }

    public final void relay(HttpServerConnection remote, Socket from) {

        // The item is looked up by the request URI and the client socket's local port; the outer
        // finally block releases it on every path once this call has it.
        DownloadRequest item = registry.acquire(this.destination.getUri(), from.getLocalPort());
        if (AgentConfig.isDebug()) {
            AmsLog.logInfo("PROJX", tag, "started: " + this + " on " + remote + " " + from + " " + item);
        }

        try {
            HttpHost host = item.getHost();
            String h = host != null ? host.getHostName() : null;

            // A case-insensitive match on two fixed hostnames flags the item; a null host skips
            // this check, though later steps read item.getHost() again.
            if (h != null && (h.equalsIgnoreCase("www.googleapis.com") ||
                    h.equalsIgnoreCase("android.clients.google.com"))) {
                item.markGoogleHost();
            }

            int unknownCount = 0;

            while (true) {
                // 1. get socket
                boolean retry = false;
                try {
                    // Polls once a second with no upper bound until the registry has a connection
                    // for the item; an UnknownHostException from the check skips this round's
                    // connect attempt and goes straight to the retry logic.
                    while (!registry.hasConnection(item)) {
                        Thread.sleep(1000);
                    }
                } catch (final UnknownHostException e) {
                	unknownCount += 1;
                    // Only the first unknown-host failure is logged; the counter keeps growing and
                    // appears in the final shutdown message.
                    if (unknownCount == 1 && AgentConfig.isDebug() ) {
                        WebManager.log("Tunnel UnknownHostException : host = " + item.getHost() + " " + item);
                    }
                    retry = true;
                }

                // wait a second before the next attempt, except after a connect timeout
                boolean waitBeforeRetry = true;

                // CONNECT is attached on every pass, including passes where retry is set.
                registry.attach(item, ItemState.CONNECT);

                if (!retry) {
                    try {
                        // host is re-read on each attempt, so a host changed on the item between
                        // retries is picked up.
                        host = item.getHost();
                        Socket to = new Socket();
                        
                        // There are two resolution paths: when not ready, the InetSocketAddress
                        // constructor resolves synchronously; otherwise AddressResolver resolves
                        // with a 5000 ms limit.
                        if (!registry.isReady()) {
                            // 2. connect to remote, 5 sec timeout
                            final long callTime = System.currentTimeMillis();
                            InetSocketAddress address = new InetSocketAddress(host.getHostName(), host.getPort());
                            final long elapsedTime = System.currentTimeMillis() - callTime;
                            // The constructor's lookup cannot be cut short, so a lookup that took
                            // 5000 ms or more is turned into a timeout afterward, which skips the
                            // retry pause below.
                            if (elapsedTime >= 5000) {
                                throw new SocketTimeoutException("InetSocketAddress(" + host.getHostName() + ", " + host.getPort() + ") takes too long");
                            }
                            // An unresolved address leaves getAddress null and is reported as an
                            // unknown host.
                            if (address.getAddress() != null) {
                            	if(BbPolicy.isListedModel()) {
                                	InetAddress inetAddr = address.getAddress();

                                	// On listed models with network type 1, an IPv6 result is
                                	// replaced by an address built by InetAddress.getByAddress
                                	// from StringUtil.lastFourBytes of the raw bytes; getByAddress
                                	// throws UnknownHostException for a length other than 4 or 16,
                                	// which lands in the unknown-host handler.
                                	if( item.getNetworkType() == 1 ) {
                                		if( inetAddr instanceof Inet6Address ) {

                                			InetAddress convertedAddr = InetAddress.getByAddress(StringUtil.lastFourBytes(inetAddr.getAddress()));
                                			address = new InetSocketAddress(convertedAddr, host.getPort());
                                            AmsLog.logDebug("PROJX", tag, "convert ipv6 " + inetAddr + " => " + convertedAddr );
                                		}

                                	}
                                }
                                // The resolved address is stored on the item before connecting, so
                                // it is recorded even when connect fails.
                                item.setAddress(address.getAddress());
                                to.connect(address, 5 * 1000);
                            } else
                                throw new UnknownHostException("InetSocketAddress(" + host.getHostName() + ", " + host.getPort() + ") failed");

                        } else {
                            AddressResolver ar = new AddressResolver();
                            InetSocketAddress address = ar.resolve(host.getHostName(), host.getPort(), 5 * 1000L);
                            // A null result from resolve is treated as a timeout, while a null
                            // address inside it is treated as an unknown host.
                            if( address != null) {
                                if(address.getAddress() != null ) {
                                	if(BbPolicy.isListedModel()) {
                                    	InetAddress inetAddr = address.getAddress();
                                    	if( item.getNetworkType() == 1 ) {
                                    		if( inetAddr instanceof Inet6Address ) {
                                    			InetAddress convertedAddr = InetAddress.getByAddress(StringUtil.lastFourBytes(inetAddr.getAddress()));
                                    			address = new InetSocketAddress(convertedAddr, host.getPort());
                                                AmsLog.logDebug("PROJX", tag, "convert ipv6 " + inetAddr + " => " + convertedAddr );
                                    		}
                                    	}
                                    }
                                    item.setAddress(address.getAddress());
                                    to.connect(address, 5 * 1000);
                                }
                                else
                                    throw new UnknownHostException("FindInetAddress(" + host.getHostName() + ", " + host.getPort() + ") failed");
                            }
                            else throw new SocketTimeoutException("FindInetAddress(" + host.getHostName() + ", " + host.getPort() + ") timeout");
                        }

                        registry.stop();
                        // 3. check which network the connection actually went through
                        if( registry.isRunning() ) {
                        	// Type 1 switches to 0 when the socket's local address differs from
                        	// the registry's address for type 1; type 0 switches to 1 when it
                        	// equals that address. A null registry address leaves the type
                        	// unchanged.
                        	if( item.getNetworkType() == 1 ) {
                        		// wifi requested, but the local address is not the wifi one
                        		InetAddress local = to.getLocalAddress();
                        		InetAddress wifi = registry.getAddress(item.getNetworkType());
                        		if( wifi != null && !wifi.equals(to.getLocalAddress()) ) {
                        			if (AgentConfig.isDebug()) {
                            			WebManager.log("Tunnel net type change : " + item.getNetworkType() + " -> 0, requestAddress = " + wifi
                            					+ ", realAddress = " + local + " " + item);
                            		}
                        			item.changeNetworkType(0);
                        		}
                        		
                        	} else {
                        		// default route, but the local address is the wifi one
                        		if( item.getNetworkType() == 0) {
                        			InetAddress wifi = registry.getAddress(1);
                        			if( wifi != null && wifi.equals(to.getLocalAddress()) ) {
                        				if (AgentConfig.isDebug()) {
                        					WebManager.log("Tunnel net type change : " + item.getNetworkType() + " -> 1, same to wifiAddress = " + wifi + " " + item);
                    					}
                        				item.changeNetworkType(1);
                        			}
                        		}
                        	}
                        }

                        // 4. pairing
                        to.setReceiveBufferSize(8192);
                        to.setSendBufferSize(8192);
                        // Zero lets reads block without limit; otherwise a read idle for 10
                        // seconds throws SocketTimeoutException inside the pipes.
                        if( item.isUnlimitedTimeout() ) {
                        	to.setSoTimeout(0);
                        } else {
                        	to.setSoTimeout(10 * 1000);
                        }
                        if (AgentConfig.isDebug()) {
                            AmsLog.logInfo("PROJX", tag, "link: " + host + " " + from +
                                    "("+ from.getReceiveBufferSize() + "," + from.getSendBufferSize() +")" +
                                    " <-> " +
                                    to + "("+ to.getReceiveBufferSize()+","+to.getSendBufferSize()+","+to.getLocalAddress() + ")" + " " + item);
                        }

                        registry.attach(item, ItemState.REQUEST);
                        registry.attach(item, ItemState.RESPOND);

                        // The start time stays 0 unless PcapWriter is enabled, and both links get
                        // the same value.
                        long now = 0;
                        if (PcapWriter.isEnabled()) {
                            now = System.currentTimeMillis();
                        }
                        upPipe = new TunnelLink(Direction.UP, host, registry, now);
                        downPipe = new TunnelLink(Direction.DN, host, registry, now);
                        // TunnelThread gets the outbound socket as its localSocket and the client
                        // socket as its remoteSocket, and runs downPipe with them in that order.
                        // This thread runs upPipe with the client socket first. Only the down
                        // direction receives the item.
                        final Thread relayThread = new Thread(new TunnelThread(this, "Tunnel", to, from, item));
                        relayThread.start();
                        try {
                            upPipe.pipe(from, to, null);
                        } catch (final InterruptedException e) {
                            AmsLog.logException("PROJX", tag, e);
                        } catch (final IOException e) {
                            AmsLog.logException("PROJX", tag, e);
                        } finally {
                            try {
                            	upPipe.close();
                                // the direction that finishes last closes the remote socket
                                if( downPipe.isFinished() ) {
                                	to.close();
                                }
                            } catch (final IOException e) {
                                AmsLog.logException("PROJX", tag, e);
                            }
                        }
                        // Once a connection is paired, relay returns when the up direction ends,
                        // without retrying; the down direction may still be running on its own
                        // thread.
                        return;
                    } catch (final UnknownHostException e) {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logException("PROJX", tag, e);
                        }
                    } catch (final SocketTimeoutException e) {
                        // A timeout retries without the one-second pause, and the retry step below
                        // discards the item first.
                        waitBeforeRetry = false;
                        if (AgentConfig.isDebug()) {
                            AmsLog.logException("PROJX", tag, e);
                        }
                    } catch (final IOException e) {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logException("PROJX", tag, e);
                        }
                    }
                }

                // Retrying continues while the item's connect count is at most 10; this method
                // never changes the count. Example: count 1 after an unknown host keeps the item
                // and sleeps a second, while count 2, or any count after a timeout, discards it
                // before RETRY.
                if (10 >= item.getConnectCount()) {
                	if( !waitBeforeRetry || item.getConnectCount() >= 2 ) {
                		registry.discard(item);
                	}
                    registry.attach(item, ItemState.RETRY);
                    if (waitBeforeRetry) {
                        Thread.sleep(1000L);
                    }
                    continue;
                }

                final String alert = "Tunnel retry " + item.getConnectCount() + " times >> shutdown : host = " + item.getHost() + ", unknown count = " + unknownCount + " " + item;
                // For an unblocked item that is not local, the error is reported with status 1, and
                // after 4 or more failures it is offered for reuse, flagged by fewer than 4
                // unknown-host errors.
                if( item.getBlock() == 0 && !item.isLocalAddress() ) {
                    if( item.getPrimaryConnects() >= 4 )
                        registry.reuse(item, unknownCount < 4);

                    WebManager.reportErrorStatus(item, alert, 1, 0, false);
                } else {
                    if (AgentConfig.isDebug())
                        WebManager.reportError(item, alert, 0, 0);
                    else
                        WebManager.reportErrorStatus(item, alert, 0, 0, false);
                }
                // FAIL is attached only after the error report; break leaves the loop and the
                // finally block releases the item.
                registry.attach(item, ItemState.FAIL);
                break;
            }
        } catch (InterruptedException e) {
            // Interrupts come from the sleeps; they end relay without FAIL or an error report, and
            // the item is still released.
            if( AgentConfig.isDebug() ) AmsLog.logException("PROJX", tag, e);
        } finally {
        	if(AgentConfig.isDebug()) {
        		AmsLog.logInfo("PROJX", tag, "stopped: " + this + " on " + remote + " " + from + " " + item);
        	}
            registry.release(item);
        }
    }
}
