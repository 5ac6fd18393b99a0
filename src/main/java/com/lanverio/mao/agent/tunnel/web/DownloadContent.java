/*
 * Tracks one download built from a DownloadRequest. The constructor copies the request's id, host,
 * url, content type, start offset, size and headers, and keeps the request's listener as owner.
 * Callers then feed in byte and time samples per interface, request counts and busy flags. setBusy
 * turns the cell and wifi busy counts into a ContentState and writes the matching network type
 * back to the request. Profile calls forward to a TrafficProfile and pass it the cumulative cell
 * and wifi byte totals when recording.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

public final class DownloadContent {
    private final String            tag = "XContent XStream@" + Integer.toHexString(hashCode());

    private final DownloadRequest   request;
    private final String            key;
    private final long              id;
    
    private final HttpHost                host;
    private final String                  url;
    private final HeaderGroup             headers;
    private final ChunkBuffer             owner;
    private final String                  contentType;
    private final TrafficProfile          profiler;
    
    private final long              offset;
    private final long              size;
    private volatile long           totalBytes;
    private volatile long           totalTime;
    private volatile long           cellBytes;
    private volatile long           wifiBytes;
    private volatile long           cellTime;
    private volatile long           wifiTime;
    private volatile int            requestCount;
    private volatile int            cellRequestCount;
    private volatile int            wifiRequestCount;
    private volatile int            cellBusy;
    private volatile int            wifiBusy;
    private volatile boolean        boosting;
    private volatile boolean        paused;
    private volatile ContentState   state;
    
    public DownloadContent(DownloadRequest request) {
        this.request = request;
        this.id = request.getId();
        // Joins the id, the url and the creation time, so two contents for the same request made
        // in different milliseconds get different keys; for example, id 7 and url /a give
        // 7:/a:<ms>.
        this.key = new String(Long.toString(id) + ":" + request.getUrl() + ":" + System.currentTimeMillis());
        // Built from the host name alone, so HttpHost supplies its default port and scheme.
        this.host = new HttpHost(request.getHost());
        this.url = new String(request.getUrl());
        String mime = (request.getContentTypeHeader() == null ? null : request.getContentTypeHeader().getValue());
        // The literal NULL is used when the request has no content-type header or the header has
        // no value.
        this.contentType = new String((mime == null ? "NULL" : mime));
        long[] ranges = request.getRanges();
        // Takes the first range value as the start offset, and a negative value becomes 0.
        // getRanges must return at least one element.
        this.offset = (ranges[0] >= 0 ? ranges[0] : 0);
        // isSizeReached treats a size of 0 or less as unknown.
        this.size = request.getTotalBytes();
        this.headers = new HeaderGroup();
        // Each header is copied into a new BasicHeader, so this group doesn't share the request's
        // array. A null array leaves the group empty.
        Header[] fields = request.getHeaders();
        if (fields != null) {
            for (Header e : fields) {
                headers.addHeader(new BasicHeader(e.getName(), e.getValue()));
            }
        }
        // May be null; releaseOwner and release both skip a missing owner.
        this.owner = request.getListener();
        this.profiler = new TrafficProfile();
    }

    /**
     * Reports totals with the cell and wifi parts in parentheses, e.g. bytes=300(100,200)/1000,
     * then adds the owner and profiler text.
     */
    @Override
    public final String toString() {
        return "XContent[" + id 
                + " host=" + host 
                + " type=" + contentType 
                + " offset=" + offset 
                + " bytes=" + totalBytes + "(" + cellBytes + "," + wifiBytes + ")/" + size 
                + " time=" + totalTime + "(" + cellTime + "," + wifiTime + ")" 
                + " reqNum=" + requestCount + "(" + cellRequestCount + "," + wifiRequestCount + ")" 
                + " cell_busy= " + cellBusy 
                + " wifi_busy=" + wifiBusy 
                + " boosting=" + boosting 
                + " state=" + state + "] " 
                + owner + " " + profiler;
    }
    
    public final DownloadRequest getRequest() {
        return request;
    }

    public final long getId() {
        return id;
    }

    public final String getKey() {
        return key;
    }

    public final HttpHost getHost() {
        return host;
    }

    public final String getHostName() {
        return (host != null ? host.getHostName() : null);
    }

    public final String getUrl() {
        return url;
    }

    public final String getContentType() {
        return contentType;
    }
    
    public final long getOffset() {
        return offset;
    }

    public final long getSize() {
        return size;
    }

    public final HeaderGroup getHeaders() {
        return headers;
    }
    
    public final ChunkBuffer getOwner() {
        return owner;
    }

    public final void releaseOwner() {
        if (owner != null) {
            owner.start();
        }
    }

    /**
     * Destroys the owner and detaches the request's listener; releaseOwner only calls start on
     * the owner.
     */
    public final void release() {
        if (owner != null) {
            owner.destroy();
        }
        if (request != null) {
            request.setListener(null);
        }
    }

    public final TrafficProfile getProfiler() {
        return profiler;
    }
    
    /**
     * Pushes the current cumulative cell and wifi byte totals to the profiler without touching its
     * timing.
     */
    public final void updateProfile() {
        if (profiler != null) {
            profiler.recordTraffic(cellBytes, wifiBytes);
        }
    }
    
    /**
     * Starts timing only for an index that isn't already active, so a repeated start is ignored.
     */
    public final void startProfile(int index) {
        if (profiler != null && profiler.isActive(index) == false) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "start profile(" + id + ", " + index + ")");
            }
            profiler.startTiming(index);
        }
    }

    /**
     * Records the latest byte totals before stopping, so the profile closes with the bytes counted
     * up to this call. An inactive index is ignored.
     */
    public final void stopProfile(int index) {
        if (profiler != null && profiler.isActive(index) == true) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "stop profile(" + id + ", " + index + ")");
            }
            profiler.recordTraffic(cellBytes, wifiBytes);
            profiler.stopTiming(index);
        }
    }

    /**
     * Acts only on an active index. Pause and resume don't record the byte totals.
     */
    public final void pauseProfile(int index) {
        if (profiler != null && profiler.isActive(index) == true) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "pause profile(" + id + ", " + index + ")");
            }
            profiler.pauseTiming(index);
        }
    }

    public final void resumeProfile(int index) {
        if (profiler != null && profiler.isActive(index) == true) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "resume profile(" + id + ", " + index + ")");
            }
            profiler.resumeTiming(index);
        }
    }
    
    public final boolean isProfilePaused(int index) {
        return (profiler != null ? profiler.isPaused(index) : false);
    }
    
    /**
     * Synchronized so the total and the per-interface sums move together. interfaceType 0 is cell
     * and any other value counts as wifi; e.g. addBytes(500, 20, 1) adds 500 to totalBytes and
     * wifiBytes, and 20 to totalTime and wifiTime.
     */
    public final synchronized void addBytes(long bytes, long time, int interfaceType) {
        totalBytes += bytes;
        totalTime += time;
        
        if (interfaceType == 0) {
        	cellBytes += bytes;	
        	cellTime += time; 
        } else {
        	 wifiBytes += bytes;
        	 wifiTime += time;
        }
    }

    public final long getTotalBytes() {
        return totalBytes;
    }
    
    /**
     * True once the received bytes meet a known size, e.g. size 1000 with 1000 bytes received.
     * Always false when size is 0 or less.
     */
    public final boolean isSizeReached() {
        return ((size > 0) && (totalBytes >= size));
    }
    
    /**
     * After an int overflow, each counter wraps back to 0 instead of going negative. Index 0 is
     * cell and 1 is wifi; any other index counts only toward the total.
     */
    public final void countRequest(int index) {
        requestCount++;
        if (requestCount < 0) {
            requestCount = 0;
        }
        if (index == 0) {
            cellRequestCount++;
            if (cellRequestCount < 0) {
                cellRequestCount = 0;
            }
        } else if (index == 1) {
            wifiRequestCount++;
            if (wifiRequestCount < 0) {
                wifiRequestCount = 0;
            }
        }
    }
    
    public final int getRequestCount() {
        return requestCount;
    }
    
    /**
     * Busy counts never drop below 0. The state is then recomputed from both counts: both busy
     * gives BOOST and network type 2, only cell gives CELL and 0, only wifi gives WIFI and 1,
     * neither gives IDLE and -1. For example, with cell 1 and wifi 0, setBusy(1, true) gives
     * BOOST, and a following setBusy(0, false) gives WIFI.
     */
    public final void setBusy(int index, boolean flag) {
        if (index == 0) {
            if (flag) {
                cellBusy++;
            } else {
                cellBusy--;
                if (cellBusy < 0) {
                    cellBusy = 0;
                }
            }
        } else if (index == 1) {
            if (flag) {
                wifiBusy++;
            } else {
                wifiBusy--;
                if (wifiBusy < 0) {
                    wifiBusy = 0;
                }
            }
        }
        
        // The state is recomputed even for an index other than 0 or 1, which changes no count.
        if (cellBusy > 0) {
            if (wifiBusy > 0) {
                setState(ContentState.BOOST);
                if (request != null) {
                    request.setNetworkType(2);
                }
            } else {
                setState(ContentState.CELL);
                if (request != null) {
                    request.setNetworkType(0);
                }
            }
        } else {
            if (wifiBusy > 0) {
                setState(ContentState.WIFI);
                if (request != null) {
                    request.setNetworkType(1);
                }
            } else {
                setState(ContentState.IDLE);
                if (request != null) {
                    request.setNetworkType(-1);
                }
            }
        }
    }
    
    /**
     * Returns -1 for an index other than 0 (cell) or 1 (wifi).
     */
    public final int getBusyCount(int index) {
        int n = -1;
        if (index == 0) {
        	n = cellBusy; 
        } else if (index == 1) {
            n = wifiBusy;
        }
        
        return n;
    }
    
    public final void setBoosting(boolean boosting) {
        this.boosting = boosting;
    }
    
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final ContentState getState() {
        return state;
    }

    /**
     * Assigns and logs only on a real change. The first call logs a change from null.
     */
    public final void setState(ContentState state) {
        if (this.state != state) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "downloading state[" + id + "] changed : " + this.state + " -> " + state);
            }
            this.state = state;
        }
    }
}
