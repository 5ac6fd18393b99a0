package com.lanverio.mao.agent.aat.server;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.tunnel.web.ConnectionPool;
import com.lanverio.mao.agent.tunnel.web.PcapWriter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class MediaServer {

	
	 final private String label = "MediaServer@" + Integer.toHexString(hashCode());
	 
	 final private MediaSession session = new MediaSession();

	    /** Runs the accept() loops for incoming connections, one per socket */
	    private final ServerSocketThread[] workers;

	    private final ServerSocket[] sockets;

	    /**
	     * Creates a MediaServer that listens on the given sockets.
	     *
	     * @param webHandler handler for web-browser requests
	     * @param agentRegistry listener for agent status updates
	     * @param s pre-allocated ServerSockets to listen at; null entries are skipped
	     * @param me working directory passed to the request handlers
	     */
	    public MediaServer(ConnectionPool webHandler,
	    		AgentUpdateListener agentRegistry, ServerSocket[] s, final File me) {
	        // workers[i] serves s[i]. A null socket leaves a null worker, so start2 and stop skip
	        // null entries.
	        this.workers = new ServerSocketThread[s.length];
	        this.sockets = s;

	        for (int i=0; i < workers.length; i++) {
	            if (s[i] != null) {
	                this.workers[i] = new ServerSocketThread(this.session, webHandler, agentRegistry, s[i], me);
	            }
	        }
	    }

	    /**
	     *
	     * @return all ServerSockets that were created
	     */
	    public final ServerSocket[] getSockets() {
	        return this.sockets;
	    }

	    public final void start2() {
	        if (AgentConfig.isDebug()) {
	        	Logger.logDebug("PROJX", label, "start");
	        }
	        
	        // Called before any worker starts, so it precedes the first accepted connection.
	        PcapWriter.start4();
	       for (int i=0; i < this.workers.length; i++) {
	    	   if (this.workers[i] != null) {
	    		   this.workers[i].start();
	    	   }
	        }
	    }

	    public final void stop() {
	        if (AgentConfig.isDebug()) {
	        	Logger.logDebug("PROJX", label, "stop");
	        }
	        
	        for (int i=0; i < this.workers.length; i++) {
	            if (workers[i] != null) {
	            	this.workers[i].requestStop();
	            }
	        }
	    }

	    /**
	     * Opens one ServerSocket per port on the local host address.
	     *
	     * Entries of <code>-1</code> are skipped, a port of <code>0</code> lets the OS pick a free port,
	     * and a negative port opens an SSL server socket on its absolute value. If the SSL socket cannot
	     * be created the error is logged and the respective entry stays null.
	     *
	     * @param ports array of port numbers
	     * @param ax102 additional X102 ports, may be null
	     * @throws IOException if an I/O error occurs when opening the sockets
	     * @return the array of opened server sockets
	     */
	    private static ServerSocket[] openSockets(int[] ports, int[] ax102) throws IOException {
	    	// Every socket binds to this single address, not to the wildcard address.
	    	InetAddress virginIP = InetAddress.getLocalHost();
	     	// first, determine the number of needed sockets
	        int realPorts = 0;
	        // The first pass only counts entries so that _ports can be sized exactly. For example,
	        // ports {0} plus ax102 {p, -1} gives 2.
	        for (int i = 0; i < ports.length; i++) {
	            if (-1 != ports[i]) realPorts++;
	        }
	        
	        if (ax102 != null) {
	        for (int i = 0; i < ax102.length; i++) {
	            if (-1 != ax102[i]) realPorts++;
	        }
	        }

	        // then, create array without the -1 entries
	        int[] _ports = new int[realPorts];
	        int index = 0;
	        for (int i=0; i<ports.length; i++) {
	            if (-1 != ports[i]) {
	                _ports[index++] = ports[i];
	            }
	        }
	        // add the X102 ports
	        if (ax102 != null) {
	        for (int i=0; i<ax102.length; i++) {
	            if (-1 != ax102[i]) {
	                _ports[index++] = ax102[i];
	            }
	        }
	        }
	        ServerSocket[] s = new ServerSocket[_ports.length];
	        for (int i=0; i<s.length; i++) {

	        	// Zero and positive ports get plain sockets with a backlog of 50. Any other
	        	// negative value means SSL, so port 1 cannot be requested as SSL, because -1 means
	        	// skip.
	        	if (_ports[i] >= 0) {
	            // create SocketFactory and ServerSocket
	        		try {
		            s[i] = ServerSocketFactory.getDefault().createServerSocket(_ports[i], 50, virginIP);
		            s[i].setReuseAddress(true);
	        		} catch (IOException e) {
	        			for (int j = 0; j <= i; j++) {
	        				if (s[j] != null) {
	        					try { s[j].close(); } catch (IOException ignored) { }
	        				}
	        			}
	        			throw e;
	        		}
	        	}
	        	else {
					try {
						// The port is stored back as positive so the debug log below shows the
						// port actually bound.
						_ports[i] = -_ports[i];
						final int port = _ports[i];
						final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
						// A missing resource gives a null stream, which KeyStore.load treats as a
						// request for a new empty keystore.
						final InputStream ksInputStream = MediaServer.class.getResourceAsStream("keystore");
						ks.load(ksInputStream, null);
						if (ksInputStream != null) ksInputStream.close();
						final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						kmf.init(ks, null);
						SSLContext sslContext = SSLContext.getInstance("TLS");
						sslContext.init(kmf.getKeyManagers(), null, null);
						SSLServerSocket sslServerSocket = (SSLServerSocket)sslContext.getServerSocketFactory().createServerSocket(port,50,virginIP);
						sslServerSocket.setReuseAddress(true);
						
						s[i] = sslServerSocket;
					} catch (Exception e) {
						ServiceLog.logError("PROJX", "MediaServer", e);
					}
	        	}
	            // For a failed SSL entry this logs null as the socket.
	            if (AgentConfig.isDebug()) {
	            	ServiceLog.logDebug("PROJX", "MediaServer", 
	            			"created " + s[i] + " on " + _ports[i] + " SSL=" + (s[i] instanceof SSLServerSocket));
	            }
	        }
	        return s;
	    }

	    /**
	     * Opens the server's default ServerSocket on a free port, plus the X102 ports if enabled.
	     *
	     * The local port of the first socket is stored in the agent preferences.
	     * @throws IOException if opening any of the default sockets failed
	     * @return the array of all sockets that were opened
	     */
	    public static ServerSocket[] openDefaultSockets() throws IOException {
	        // Port 0 comes first, so s[0] is always the plain socket on an OS-chosen port. The
	        // X102 ports follow it, and their -1 entry is dropped.
	        ServerSocket[] s = MediaServer.openSockets(new int[] { 0 }
	        			,(AgentConfig.isEnableX() ? new int[]{AgentPrefs.getPortAX102()*1,-1}:null)
	        			);
	        // s[0] is never null here, because a plain socket that cannot be opened throws
	        // IOException out of openSockets.
	        AgentPrefs.setIndexP001(s[0].getLocalPort());
	        return s;
	    }
	

}
