/*
 * Worker for AddressResolver whose execute stores new InetSocketAddress(host, port) in the
 * resolver's field. A failed lookup still yields an unresolved address, so a non-null field means
 * the lookup finished, not that it succeeded.
 */
package com.lanverio.mao.agent.aat.address;

import com.lanverio.app.base.NamedRunnable;

import java.net.InetSocketAddress;

final class ResolveTask extends NamedRunnable {
    final AddressResolver resolver;
    final String host;
    final int port;
    
	ResolveTask(AddressResolver resolver, String name, String host, int port) {
		super(name);
        this.resolver = resolver;
        this.host = host;
        this.port = port;
	}
	
	@Override
	protected final void execute() {
		resolver.resolved = new InetSocketAddress(host, port);
	}
}
