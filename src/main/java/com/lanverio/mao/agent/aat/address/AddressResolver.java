/*
 * Resolves a host and port to an InetSocketAddress on a worker thread while the caller waits in a
 * bounded poll. resolve starts a ResolveTask, sleeps in 20 ms steps until resolved is set or time
 * runs out, logs the outcome when debug is on, and returns resolved, which is null on timeout.
 */
package com.lanverio.mao.agent.aat.address;

import android.os.SystemClock;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

import java.net.InetSocketAddress;

public final class AddressResolver {
    /**
     * Set by ResolveTask on the worker thread; volatile so that the polling loop sees the write.
     */
    volatile InetSocketAddress       resolved = null;
    private final String             tag      = "FindInetAddress@" + Integer.toHexString(hashCode());
   
    public final InetSocketAddress resolve(String host, int port, long timeout) {
        long elapsed = 0;
        long waitTime = 20;
        
        if (timeout <= 0) {
        	timeout = (10 * 1000);
        }
        
        long start = System.currentTimeMillis();
        Thread t = new Thread(new ResolveTask(this, "FindInetAddress", host, port));
        t.start();
        
        int n = 0;
        // Polls every 20 ms for up to timeout / 20 + 1 rounds, e.g. 1000 ms gives 51 sleeps; a
        // timeout of 0 or less waits 10 s.
        while (resolved == null && n ++ <= (timeout / waitTime)) {
        	SystemClock.sleep(waitTime);
        };
        
        elapsed = System.currentTimeMillis() - start;
        if (AgentConfig.isDebug()) {
        	if (resolved == null) {
        		Logger.logError("PROJX", tag, "getByName(" + host + ", " + port + ", " + timeout + ") is fail : elapsed time = " + elapsed + " (msec)");
        	} else {
                Logger.logDebug("PROJX", tag, "getByName(" + host + ", " + port + ", " + timeout + ") is done : elapsed time = " + elapsed + " (msec)");
            }  
        }

        return resolved;
    }
}
