/*
 * Owns one agent session's components and runs them as a unit. The constructor builds a
 * StatusReporter as the shared hub and hands it to the overlay, web, media-server and auto-network
 * parts. It registers most of those parts as the reporter's listeners, each with its own integer
 * mask. It also adds a NetMonitor that feeds the overlay and web parts. start and stop, guarded by
 * a volatile running flag, bring the components up and down in fixed orders, and stop then drops
 * most references. setInBackground toggles watchdogs on the monitor and the reporter.
 */
package com.lanverio.mao.agent;

import com.lanverio.mao.agent.aat.connection.ConnectionManager;
import com.lanverio.mao.agent.aat.server.MediaServer;
import com.lanverio.mao.agent.tunnel.web.WebManager;
import com.lanverio.mao.agent.autonetwork.AutoNetworkHandler;
import com.lanverio.mao.agent.status.AgentEventListener;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.StatusReporter;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.device.FileLocator;
import com.lanverio.mao.device.Marker;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.log.StopEvent;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.network.NetMonitor;
import com.lanverio.mao.overlay.OverlayManager;
import com.lanverio.mao.service.AgentService;

import java.io.File;
import java.net.ServerSocket;

public final class AgentManager implements SocketProvider
{
    /**
     * Identity-based log tag, e.g. AgentManager@1b6d3586, so log lines from separate instances can
     * be told apart.
     */
    private final String tag;
    private Marker sessionStore;
    /**
     * Holds a StatusReporter, not a connection manager. It is the hub the other components are
     * given, and the object getSession returns.
     */
    private StatusReporter connectionManager;
    private ConnectionManager bandwidthManager;
    private OverlayManager overlayManager;
    private WebManager webServer;
    private MediaServer serverManager;
    private NetMonitor overlayHost;
    private AutoNetworkHandler ansManager;
    private volatile boolean running;

    public AgentManager(AgentService service, ServerSocket sockets[], File file,
        AgentEventListener listener, 
        TaskScheduler scheduler, 
        TaskScheduler secondScheduler)
    {
        tag = "AgentManager" + '@' + Integer.toHexString(hashCode());
        sessionStore = new FileLocator(service);
        connectionManager = new StatusReporter(sessionStore, secondScheduler);
        AgentConfig.getFlavorId();
        bandwidthManager = new ConnectionManager(6, 10);
        overlayManager = new OverlayManager(service, scheduler, secondScheduler, connectionManager);
        webServer = new WebManager(service, connectionManager, secondScheduler);
        // Built after WebManager because it takes that WebManager as a constructor argument.
        serverManager = new MediaServer(webServer, connectionManager, sockets, file);

        // ANS 초기화
        overlayHost = new NetMonitor(service, secondScheduler);
        // The NetMonitor is created just before this so it can be passed in here and then wired to
        // the overlay and web components.
        ansManager = new AutoNetworkHandler(service, secondScheduler, bandwidthManager, overlayHost, connectionManager);
        // Each registration passes its own mask value to the reporter; the caller's listener is
        // registered last.
        connectionManager.addListener(ansManager, 1024);
        overlayManager.setStatusListener(overlayHost);
        webServer.setWifiHelper(overlayHost);
        connectionManager.addListener(overlayManager, 2097152);
        connectionManager.addListener(webServer, 16384);
        connectionManager.addListener(listener, 2031679);
        overlayHost.addCallback(webServer);     // overlayHost 가 변경되면 webServer 가 알도록..
    }

    public final WebManager getWebServer()
    {
        return webServer;
    }

    /**
     * Throws NullPointerException after stop, because serverManager is cleared there.
     */
    @Override
    public final ServerSocket[] getServerSockets()
    {
        return serverManager.getSockets();
    }

    /**
     * Starts the reporter first and the media server last. running is set only after the last
     * component has started, so repeat calls return early.
     */
    public final void start()
    {
        Logger.logDebug("PROJX", tag, "start " + running);
        if (running)
            return;
		
		if (connectionManager != null)
            connectionManager.start();
        if (bandwidthManager != null)
            bandwidthManager.start();
        if (ansManager != null)
        	ansManager.start();
        if (overlayManager != null)
            overlayManager.start();
        if (webServer != null)
            webServer.start();
        if (overlayHost != null)
            overlayHost.start();
        if (serverManager != null)
        	serverManager.start2();
		
        running = true;
    }

    /**
     * Stops the reporter first and the network monitor last, and logs a StopEvent after each step
     * whether or not that component was present. Afterwards every component field is null except
     * ansManager and sessionStore. A later start therefore reaches only ansManager, and
     * stopAnsTask still works.
     */
    public final void stop()
    {
        Logger.logDebug("PROJX", tag, "stop " + running);
        if (!running)
            return; 
        
        if (connectionManager != null)
            connectionManager.stop3();
        if (serverManager != null)
            serverManager.stop(); 
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.SERVER_STOP);
        
        if (ansManager != null)
            ansManager.stop3();
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.ANS_STOP);
        
        if (bandwidthManager != null)
            bandwidthManager.stop();
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.CONN_STOP);

        if (webServer != null)
            webServer.stop3();
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.WEB_STOP);
        
        if (overlayManager != null)
            overlayManager.stop();
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.OVR_STOP);
        
        if (overlayHost != null)
            overlayHost.stop3();
        ServiceEventLog.recordStop("PROJX", tag, StopEvent.NET_STOP);
        
        connectionManager = null;
        serverManager = null;
        bandwidthManager = null;
        webServer = null;
        overlayManager = null;
        overlayHost = null;
        running = false;
    }

    /**
     * Returns null after stop, since the reporter field is cleared there.
     */
    @Override
    public final AgentUpdateListener getSession()
    {
        return connectionManager;
    }

    public final NetListener getOverlayHost()
    {
        return overlayHost;
    }

    /**
     * Entering the background disarms the monitor and reporter watchdogs, and returning to the
     * foreground arms them again. After stop both are null, so the call does nothing.
     */
    public final void setInBackground(boolean inBackground)
    {
        if (inBackground)
        {
            // enterBackground
            if (overlayHost != null)
                overlayHost.disarmWatchdog();
            if (connectionManager != null)
                connectionManager.disarmWatchdog();
        }
        else
        {
            // leaveBackground
            if (overlayHost != null)
                overlayHost.armWatchdog();
            if (connectionManager != null)
                connectionManager.armWatchdog();
        }
    }

    /**
     * Calls resetCarrot on the auto-network handler, which stays set after stop, so this still has
     * an effect then.
     */
    public final void stopAnsTask() {
        if (ansManager != null)
        	ansManager.resetCarrot();
    }
}
