/*
 * Splits one HTTP download into byte-range chunks fetched over cell (0) and wifi (1), and runs
 * both side by side (boosting) when both are usable. A stream begins in startRequest, which serves
 * the first range from an already open stream on a WriteTask thread and may add a wifi range after
 * it. Later ranges are created by makeNewRequest and started on RequestTask threads, while
 * readData copies a response stream into ChunkBuffer chunks that getChunkInfo hands to the reader.
 * A 2-second timer (runTimer) and onNetworkChanged re-plan each active stream through
 * handleSingleRequest or boostRequest, which move, split or resume chunks. The activeStreams,
 * chunkRequests and boostHosts lists hold the shared state, and a chunk's state is 0 while
 * reading, 1 when done and 2 while waiting to retry.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.os.SystemClock;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.aat.connection.Defaults;
import com.lanverio.mao.agent.aat.connection.HttpCoreConnection;
import com.lanverio.mao.agent.aat.connection.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

public final class XStreamManager {
    final String logTag;
    final TaskScheduler handler;
    final ProxyController networkMonitor;
    final BoostController routeManager;
    /**
     * Starts as NONE; calcChunkSize, selectNetwork and boostRequest only cap a cell range or route
     * to boost (2) when it is BB.
     */
    BbMode boostMode;
    final DownloadNetworkController connectivity;
    /**
     * Holds DownloadContent entries; runTimer visits each one and keeps re-posting itself while
     * any remain.
     */
    final List activeStreams;
    /**
     * Holds every ReqChunk made by makeNewRequest, searched by key, state and network to find
     * chunks to move, resume or cancel.
     */
    final List chunkRequests;
    /**
     * Holds keys of contents being boosted: the first add calls requestBoost, removing the last
     * calls stopBoost, and getNetworkType reports both networks only while it is non-empty.
     */
    final List boostHosts;

    public XStreamManager(TaskScheduler handler, ProxyController networkMonitor, BoostController routeManager, DownloadNetworkController connectivity) {
        // The hex hash keeps log lines of separate instances apart.
        logTag = ("XStream@" + Integer.toHexString(hashCode()));
        boostMode = BbMode.NONE;

        this.handler = handler;
        this.networkMonitor = networkMonitor;
        this.routeManager = routeManager;
        this.connectivity = connectivity;

        activeStreams = new ArrayList();
        chunkRequests = new ArrayList();
        boostHosts = new ArrayList();
    }

    public final void start() {
        AmsLog.logDebug("PROJX", logTag, "start()");
        handler.post(new ResetCachesTask(this, "XStream"));
    }

    public final void stop() {
        AmsLog.logDebug("PROJX", logTag, "stop()");
        handler.post(new ClearTask(this, "XStream"));
    }

    // picks the network for a chunk request: 0 = cell, 1 = wifi, 2 = boost, -1 = none
    int selectNetwork(ReqChunk traffic) {
        int network = -1;
        DownloadContent taskInfo = traffic.task;
        if (taskInfo != null) {
            int netType = traffic.netType;
            // Case values come from getNetworkType: 0 only cell usable, 1 only wifi, 2 both with
            // boosting active; -1 falls to default and the result stays -1.
            switch (getNetworkType()) {
                case 0:
                    // With only cell, a content already busy on cell or boosting gets no further
                    // cell range.
                    if (taskInfo.getState() == ContentState.IDLE || taskInfo.getState() == ContentState.WIFI) {
                        network = 0;
                    }
                    break;
                case 1:
                    if (taskInfo.getState() != ContentState.ERROR) {
                        network = 1;
                    }
                    break;
                case 2:
                    // netType is the network the request was made on; a cell-made request is
                    // steered to wifi in every state handled here, and unhandled states give -1.
                    if (netType == 0) {
                        switch (taskInfo.getState()) {
                            case IDLE:
                            case WIFI:
                                network = 1;
                                break;
                            case CELL:
                            case BOOST:
                                if (AgentConfig.isDebug()) {
                                    AmsLog.logError("PROJX", logTag, "why multiple cell requests ??? " + taskInfo);
                                }
                                network = 1;
                                break;
                            default:
                                break;
                        }
                    } else if (netType == 1) {
                        switch (taskInfo.getState()) {
                            case IDLE:
                                // Without profile checks, boost is wanted when the buffer is
                                // started and under 75% full, or fuller but not throttling; BB
                                // mode sends it to boost (2), otherwise to cell.
                                if (isCellBoostNeeded(taskInfo, false)) {
                                    network = boostMode == BbMode.BB ? 2 : 0;
                                } else {
                                    network = 1;
                                }
                                break;
                            case WIFI:
                                // Move to cell only if this range stops before the content end,
                                // e.g. offset 0 plus size 524,288 on a 3,000,000-byte content.
                                if (isCellBoostNeeded(taskInfo, false) && traffic.offset + traffic.size < taskInfo.getSize()) {
                                    network = 0;
                                } else {
                                    network = 1;
                                }
                                break;
                            case CELL:
                                network = 1;
                                break;
                            case BOOST:
                                if (AgentConfig.isDebug()) {
                                    AmsLog.logError("PROJX", logTag, "why multiple wifi requests ??? " + taskInfo);
                                }
                                network = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    if (AgentConfig.isDebug()) {
                        AmsLog.logWarn("PROJX", logTag, "no available network !!!");
                    }
                    break;
            }
        }
        return network;
    }

    /**
     * The connection is returned whether or not openSocket yields a socket; the null check only
     * gates the log line.
     */
    HttpCoreConnection connect(HttpHost host, InetAddress address) throws IOException {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "connect(" + host + ", " + address + ", false");
        }

        HttpCoreConnection connection = new HttpCoreConnection(host, 5000, 5000);
        Socket socket = connection.openSocket(address, Defaults.getLocalPort());
        if (socket != null && AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "socket open " + connection + " local=" + socket.getLocalAddress() + " host=" + socket.getInetAddress());
        }

        return connection;
    }

    HttpResponse sendRequest(HttpCoreConnection connection, String url, long start, long end, HeaderGroup headers) throws IOException, HttpException {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "http request(" + url + ", " + start + ", " + end);
        }

        // Range examples: start 100 and end 199 give "bytes=100-199"; start 100 and end -1 give
        // "bytes=100-"; start -1 and end 500 give "bytes=-500"; an end below start is dropped.
        String range = (0L <= start ? "bytes=" + Long.toString(start) : "bytes=") + "-";
        String rangeValue = 0L <= end && start <= end ? range + Long.toString(end) : range;
        // updateHeader replaces an existing Range header in the caller's group or adds one, so the
        // passed group is changed by this call.
        headers.updateHeader(new BasicHeader("Range", rangeValue));

        HttpRequest request = HttpCoreConnection.createRequest(HttpMethod.GET, url, headers, null);
        HttpResponse response = connection.execute(request);
        // Logging happens only after execute returns, so a failed request is not logged here.
        HttpCoreConnection.logRequest("XStream", request);
        HttpCoreConnection.logResponse("XStream", response);

        return response;
    }

    /**
     * Closes the stream first and ignores its IOException so the connection is still closed;
     * either argument may be null.
     */
    static void closeConnection(HttpCoreConnection connection, InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
            }
        }

        if (connection != null) {
            connection.close();
        }
    }

    void startRequest(DownloadContent taskInfo, InputStream stream, int netType) {
        // Only cell (0) or wifi (1) may start a stream, and the content must already own a
        // ChunkBuffer.
        if (taskInfo != null && stream != null && netType >= 0 && netType <= 1) {
            if (taskInfo.getOwner() == null) {
                if (AgentConfig.isDebug()) {
                    AmsLog.logError("PROJX", logTag, "start(" + taskInfo + "," + stream + "," + netType + ") error !!! : xbuffer == null");
                }
            } else {
                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", logTag, "start(" + taskInfo + "," + stream + "," + netType + ")");
                }

                taskInfo.releaseOwner();
                // The first range runs from byte 0; on cell with wifi usable, BB mode and at least
                // 1 MiB it is capped at 524,288 bytes, otherwise it covers the whole content.
                long firstSize = calcChunkSize(0L, taskInfo.getSize(), netType);
                // Not sent immediately, because the WriteTask below serves this first chunk from
                // the given stream.
                ReqChunk traffic = makeNewRequest(taskInfo, 0L, firstSize, netType, false);
                if (traffic == null) {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logError("PROJX", logTag, "start(" + taskInfo + "," + stream + "," + netType + ") error !!! : fail to make a new request");
                    }
                } else {
                    // The given stream is drained on its own thread, so this method returns at
                    // once.
                    new Thread(new WriteTask(this, "XStream", traffic, stream)).start();

                    // When the stream began on cell and wifi is usable, the bytes after the first
                    // range are requested on wifi at once: for a 3,000,000-byte content in BB mode
                    // that is 2,475,712 bytes from 524,288. Without BB the first range already
                    // covers everything, wifiSize is 0 and nothing more starts.
                    if (netType == 0 && connectivity.isAllowed(1)) {
                        long wifiSize = calcChunkSize(firstSize, taskInfo.getSize(), 1);
                        if (wifiSize > 0L) {
                            startBoost(taskInfo);
                            makeNewRequest(taskInfo, firstSize, wifiSize, 1, true);
                        }
                    }

                    // Only the first active stream starts the timer; runTimer re-posts itself
                    // while streams remain, so later streams join that one chain.
                    if (activeStreams != null && activeStreams.size() == 1) {
                        handler.postDelayed(new StreamTimerTask(this, "XStream"), 2000L);
                    }
                }
            }
        } else if (AgentConfig.isDebug()) {
            AmsLog.logError("PROJX", logTag, "start(" + taskInfo + "," + stream + "," + netType + ") error !!! : illegal arguments");
        }
    }

    /**
     * Copies the range into buffer chunks at offset + bytesDone until the range is full. It
     * returns quietly if the buffer stops, and finishes with state 1 and a CompleteTask when all
     * bytes arrived. Every other exit, including a state change or a stopped attempt, goes to
     * retryLater with the delay from the last exception caught.
     */
    void readData(ReqChunk traffic, InputStream stream) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "read(" + traffic + ", " + stream + ")");
        }

        if (traffic != null) {
            DownloadContent taskInfo = traffic.task;
            if (taskInfo != null) {
                ChunkBuffer buffer = taskInfo.getOwner();
                if (buffer != null) {
                    long delay = 0L;
                    long offset = traffic.offset;
                    int netType = traffic.netType;

                    while (traffic.bytesDone < traffic.size) {
                        if (!buffer.isStarted()) {
                            return;
                        }

                        // A non-zero state or a negative startTime means this attempt was stopped,
                        // so the loop ends before taking a chunk.
                        if (traffic.state != 0 || traffic.startTime < 0L) {
                            break;
                        }

                        // The chunk position is absolute in the content, so a retried range
                        // resumes exactly where the bytes stopped.
                        BufferChunk chunk = buffer.acquireChunk(traffic.bytesDone + offset);
                        if (chunk == null) {
                            // no free buffer space yet, wait for the reader
                            if (!taskInfo.isProfilePaused(netType)) {
                                taskInfo.pauseProfile(netType);
                            }
                            SystemClock.sleep(1000L);
                            continue;
                        }

                        if (taskInfo.isProfilePaused(netType)) {
                            taskInfo.resumeProfile(netType);
                        }

                        long startTime = System.currentTimeMillis();
                        int readLength = -1;
                        if (stream == null) {
                            break;
                        }

                        try {
                            readLength = readChunk(stream, chunk.data, chunk.length, traffic);
                        } catch (SocketTimeoutException ex) {
                            // A read timeout retries with no delay and any other IOException waits
                            // 1000 ms; readLength stays -1 in both cases, which fails the check
                            // below.
                            delay = 0L;
                        } catch (IOException ex) {
                            delay = 1000L;
                        }

                        long endTime = System.currentTimeMillis();
                        // A short read passes only if it finishes the range: with chunk.length
                        // 16,384, size 40,000 and bytesDone 32,768, a read of 7,232 reaches 40,000
                        // and passes, but 5,000 fails. A failed read hands the chunk back and logs
                        // its time with zero bytes.
                        if (readLength <= 0 || readLength != chunk.length && readLength + traffic.bytesDone < traffic.size || traffic.state != 0 || traffic.startTime < 0L) {
                            taskInfo.addBytes(0L, endTime - startTime, netType);
                            buffer.returnWorkingChunk(chunk);
                            break;
                        }

                        traffic.bytesDone += (long) readLength;
                        taskInfo.addBytes(readLength, endTime - startTime, netType);
                        chunk.length = readLength;
                        chunk.netType = netType;
                        // The chunk is tagged with its network before it is queued for
                        // getChunkInfo.
                        buffer.addReadyChunk(chunk);
                    }

                    if (traffic.bytesDone >= traffic.size) {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logDebug("PROJX", logTag, "complete(" + traffic + ", " + netType + ")");
                        }

                        traffic.setState(1);
                        handler.post(new CompleteTask(this, "XStream", traffic, netType));
                        return;
                    }

                    retryLater(traffic, netType, delay, "READ_BROKEN");
                }
            }
        }
    }

    /**
     * Stops every busy chunk whose content key equals key; idle or waiting chunks are left as they
     * are.
     */
    void cancelRequests(String key) {
        if (chunkRequests != null) {
            try {
                for (Iterator iterator = chunkRequests.iterator(); iterator.hasNext(); ) {
                    ReqChunk traffic = (ReqChunk) iterator.next();
                    DownloadContent taskInfo = traffic.task;
                    if (taskInfo != null) {
                        String url = taskInfo.getKey();
                        if (url != null && url.equals(key) && ReqChunk.isBusy(traffic)) {
                            traffic.stopBusy();
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }
    }

    /**
     * For each active stream, refreshes its profile, starts or stops boosting, then re-plans
     * requests for the networks now usable; type -1 (none) does nothing. needsRetry decides when
     * boosting is stopped.
     */
    void runTimer() {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "timer()");
        }

        for (Iterator iterator = activeStreams.iterator(); iterator.hasNext(); ) {
            DownloadContent taskInfo = (DownloadContent) iterator.next();
            taskInfo.updateProfile();

            if (isNeedStartBoost(taskInfo, true)) {
                startBoost(taskInfo);
            } else if (needsRetry(taskInfo)) {
                stopBoost(taskInfo);
            }

            // Read per stream after startBoost may have filled boostHosts, so a freshly boosted
            // stream can already see type 2.
            int networkType = getNetworkType();
            switch (networkType) {
                case 0:
                case 1:
                    handleSingleRequest(taskInfo, networkType);
                    break;
                case 2:
                    boostRequest(taskInfo);
                    break;
                default:
                    break;
            }
        }

        // Re-posting every 2000 ms keeps the timer alive only while streams exist; an empty list
        // ends the chain until startRequest starts it again.
        if (activeStreams != null && !activeStreams.isEmpty()) {
            handler.postDelayed(new StreamTimerTask(this, "XStream"), 2000L);
        }
    }

    /**
     * Matches on both id and URL and returns null when no stream matches.
     */
    DownloadContent findExistingStream(DownloadRequest request) {
        if (activeStreams != null) {
            try {
                for (Iterator iterator = activeStreams.iterator(); iterator.hasNext(); ) {
                    DownloadContent taskInfo = (DownloadContent) iterator.next();
                    if (taskInfo.getId() == request.getId()) {
                        String url = taskInfo.getUrl();
                        if (url != null && url.equals(request.getUrl())) return taskInfo;
                    }
                }
            } catch (IndexOutOfBoundsException ex) { /* ignore */ }
        }

        return null;
    }

    /**
     * Among busy chunks of the content with this key on networkType, returns the one with the
     * lowest offset; on equal offsets the first in list order wins, and null comes back when none
     * match.
     */
    private ReqChunk findBusyChunk(String url, int networkType) {
        ReqChunk traffic = null;
        ReqChunk rh;

        if (chunkRequests != null) {
            try {
                for (Iterator iterator = chunkRequests.iterator(); iterator.hasNext(); ) {
                    ReqChunk rh2 = (ReqChunk) iterator.next();
                    DownloadContent taskInfo = rh2.task;
                    if (taskInfo != null) {
                        String url2 = taskInfo.getKey();
                        if (url2 != null && url2.equals(url)) {
                            if (ReqChunk.isBusy(rh2) && rh2.netType == networkType) {
                                if (traffic == null) {
                                    rh = rh2;
                                } else {
                                    long rhOffset = rh2.offset;
                                    long traffOffset = traffic.offset;
                                    if (rhOffset < traffOffset)
                                        rh = rh2;
                                    else
                                        rh = traffic;
                                }
                            } else
                                rh = traffic;
                        } else {
                            rh = traffic;
                        }
                    } else {
                        rh = traffic;
                    }
                    traffic = rh;
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        return traffic;
    }

    /**
     * Same lowest-offset search, but over chunks in state 2 (waiting to retry) on any network.
     */
    private ReqChunk findRetryingChunk(String url) {
        ReqChunk traffic = null;
        ReqChunk rh;

        if (chunkRequests != null) {
            try {
                for (Iterator iterator = chunkRequests.iterator(); iterator.hasNext(); ) {
                    ReqChunk rh2 = (ReqChunk) iterator.next();
                    DownloadContent taskInfo = rh2.task;
                    if (taskInfo != null) {
                        String url2 = taskInfo.getKey();
                        if (url2 != null && url2.equals(url)) {
                            if (rh2.state == 2) {
                                if (traffic == null) {
                                    rh = rh2;
                                } else {
                                    long rhOffset = rh2.offset;
                                    long traffOffset = traffic.offset;
                                    if (rhOffset < traffOffset)
                                        rh = rh2;
                                    else
                                        rh = traffic;
                                }
                            } else
                                rh = traffic;
                        } else {
                            rh = traffic;
                        }
                    } else {
                        rh = traffic;
                    }
                    traffic = rh;
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        return traffic;
    }

    /**
     * Returns the bytes from offset to size, capped at 524,288 only for a cell range when wifi is
     * usable, BB mode is on and at least 1,048,576 bytes remain. Example: offset 0 and size
     * 3,000,000 give 524,288 on cell and 3,000,000 on wifi. Zero remaining gives 0; a negative
     * span is logged and clamped to 0.
     */
    final long calcChunkSize(long offset, long size, int netType) {
        long chunkSize = size - offset;

        if (chunkSize > 0L) {
            if (netType == 0 && connectivity.isAllowed(1) && chunkSize >= 0x100000L && boostMode == BbMode.BB) {
                chunkSize = Math.min(0x80000L, chunkSize);
            }
        } else if (chunkSize < 0L) {
            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", logTag, "invalid chunk size !!! : offset=" + offset + " size=" + size + " type=" + netType);
            }

            chunkSize = 0L;
        }

        return chunkSize;
    }

    /**
     * Registers a new ReqChunk for offset to offset + size on networkType, marks that network
     * busy, counts the request and starts its profile; with sendImmediately it also starts a
     * RequestTask thread. A size of 0 or below means up to calcChunkSize's limit. Returns null for
     * bad arguments or when no bytes are left.
     */
    final ReqChunk makeNewRequest(DownloadContent taskInfo, long offset, long size, int networkType, boolean sendImmediately) {
        ReqChunk traffic = null;

        // size is only checked against the content size, so -1 passes here and is resolved below.
        if (taskInfo != null && offset >= 0L && offset <= taskInfo.getSize() && size <= taskInfo.getSize() && networkType >= 0 && networkType <= 1) {
            if (size <= 0L) {
                size = calcChunkSize(offset, taskInfo.getSize(), networkType);
                if (size <= 0L) {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logDebug("PROJX", logTag, "makeNewRequest(" + taskInfo + "," + offset + "," + size + "," + networkType + "," + sendImmediately + ") cancel : no data");
                    }

                    return traffic;
                }
            }

            // getRequestCount is read before countRequest below, so the chunk gets the count as it
            // was before this request.
            traffic = new ReqChunk(this, taskInfo, taskInfo.getRequestCount(), offset, size, networkType);

            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", logTag, "makeNewRequest(" + taskInfo + "," + offset + "," + size + "," + networkType + "," + sendImmediately + ")");
            }

            if (chunkRequests != null) {
                chunkRequests.add(traffic);
            }

            taskInfo.setBusy(networkType, true);
            taskInfo.countRequest(networkType);
            taskInfo.startProfile(networkType);

            if (sendImmediately)
                requestChunk(traffic);
        } else if (AgentConfig.isDebug()) {
            AmsLog.logError("PROJX", logTag, "makeNewRequest(" + taskInfo + "," + offset + "," + size + "," + networkType + "," + sendImmediately + ") error !!! : illegal arguments");
        }

        return traffic;
    }

    /**
     * Sets bit 1 when cell is strictly allowed and bit 2 when wifi is allowed, then subtracts 1:
     * none gives -1, cell only 0, wifi only 1, both 2.
     */
    final int getNetworkType() {
        int available = 0;

        if (connectivity.isAllowedStrict(0)) {
            available = (1 | available);
        }

        if (connectivity.isAllowed(1)) {
            available = (2 | available);
        }

        // Both networks count as 2 only while boosting is enabled and some host is already in
        // boostHosts; otherwise they report as wifi only (1).
        if (available == 3 && (!routeManager.isEnabled() || boostHosts == null || boostHosts.isEmpty())) {
            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", logTag, "cell + wifi available but not try boosting !!! : boost=" + routeManager.isEnabled() + " list size=" + (boostHosts != null ? boostHosts.size() : -1));
            }

            available = 0x2;
        }

        return available - 1;
    }

    /**
     * Needs wifi allowed, a usable cell route and the list. The first host added turns boosting on
     * through requestBoost, and later hosts are added once each. The content is flagged as
     * boosting whenever the checks pass, even if its key was already listed.
     */
    void startBoost(DownloadContent taskInfo) {
        String host;

        if (connectivity.isAllowed(1) && routeManager.isCellAvailable() && boostHosts != null) {
            host = taskInfo.getKey();
            if (boostHosts.isEmpty()) {
                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", logTag, "start boosting !!! " + taskInfo);
                }

                routeManager.requestBoost(null);
                boostHosts.add(host);
            } else if (!boostHosts.contains(host)) {
                boostHosts.add(host);
            }

            taskInfo.setBoosting(true);
        }
    }

    /**
     * Removing the last listed key turns boosting off; the content's boosting flag is cleared even
     * if its key was not listed.
     */
    void stopBoost(DownloadContent taskInfo) {
        if (boostHosts != null) {
            if (boostHosts.remove(taskInfo.getKey()) && boostHosts.isEmpty()) {
                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", logTag, "stop boosting !!! " + taskInfo);
                }

                routeManager.stopBoost(null);
            }
            taskInfo.setBoosting(false);
        }
    }

    /**
     * A content counts as boosting only while boosting is enabled and its key is listed.
     */
    private boolean isBoosting(DownloadContent taskInfo) {
        return routeManager.isEnabled() && boostHosts != null && boostHosts.contains(taskInfo.getKey());
    }

    /**
     * Returns 1,000,000 (0xf4240), or 800,000 (0xc3500) for hosts ending in media.example; callers
     * compare it with transfer rates, not with chunk lengths.
     */
    private static int getMaxChunkSize(DownloadContent taskInfo) {
        String host = taskInfo.getHostName();
        return (host == null || !host.endsWith("media.example")) ? 0xf4240 : 0xc3500;
    }

    /**
     * Returns false both when the route request fails and when the host cannot be resolved.
     */
    boolean requestRouteHost(String host) {
        boolean ok = false;

        try {
            ok = routeManager.requestRoute(host);
            if (!ok && AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", logTag, "requestRouteHost(" + host + ") failed !!!");
            }
        } catch (UnknownHostException ex) {
            if (AgentConfig.isDebug()) {
                AmsLog.logError("PROJX", logTag, "requestRouteHost(" + host + ") unknownHostException !!!");
            }
        }

        return ok;
    }

    /**
     * Restarts a listed chunk in place on targetNetwork; unlike makeNewRequest it adds no entry
     * and does not count a request.
     */
    private void resumeChunk(ReqChunk traffic, int targetNetwork) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "selected waiting chunk to resume= " + traffic + ", target net=" + targetNetwork);
        }

        DownloadContent taskInfo = traffic.task;
        if (taskInfo != null) {
            traffic.beginAttempt(targetNetwork);
            taskInfo.setBusy(targetNetwork, true);
            taskInfo.startProfile(targetNetwork);
            requestChunk(traffic);
        }
    }

    /**
     * Stops the old chunk and requests its unread tail as a new chunk on targetNetwork, sent at
     * once. Example: offset 1,000,000, size 524,288 and bytesDone 200,000 give a request at
     * 1,200,000 for 324,288 bytes; a fully read chunk gives none. The old chunk stays in
     * chunkRequests.
     */
    void retryChunk(ReqChunk traffic, int targetNetwork) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "selected busy(or waiting) chunk to retry= " + traffic + ", target net= " + targetNetwork);
        }

        traffic.stopBusy();

        DownloadContent taskInfo = traffic.task;
        if (taskInfo != null) {
            long offset = traffic.offset;
            offset += traffic.bytesDone;

            long size = traffic.size;
            size -= traffic.bytesDone;
            if (size > 0L) {
                makeNewRequest(taskInfo, offset, size, targetNetwork, true);
            }
        }
    }

    /**
     * Splits the rest of the content into a cell range followed by a wifi range, both sent at
     * once, starting after the chunk's read bytes or at the content's total bytes when traffic is
     * null. Example: from 2,000,000 of 10,000,000 in BB mode, cell gets 524,288 bytes and wifi
     * 7,475,712 bytes from 2,524,288; without the cap cell takes everything and no wifi range is
     * made.
     */
    void boostChunk(DownloadContent taskInfo, ReqChunk traffic) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "selected busy(or waiting) chunk to boost= " + traffic);
        }

        if (traffic != null) {
            traffic.stopBusy();
        }

        long wholeOffset;
        long wholeSize;

        if (traffic != null) {
            wholeOffset = traffic.offset;
            wholeOffset += traffic.bytesDone;
        } else {
            wholeOffset = taskInfo.getTotalBytes();
        }

        long cellSize;
        cellSize = calcChunkSize(wholeOffset, taskInfo.getSize(), 0);
        if (cellSize > 0L) {
            makeNewRequest(taskInfo, wholeOffset, cellSize, 0, true);
        }

        wholeOffset += cellSize;
        wholeSize = calcChunkSize(wholeOffset, taskInfo.getSize(), 1);
        if (wholeSize > 0L) {
            makeNewRequest(taskInfo, wholeOffset, wholeSize, 1, true);
        }
    }

    /**
     * Used when only netType is usable. A content busy on the other network has its busy chunk
     * moved to netType or, if none is busy, its lowest waiting chunk resumed there. An idle
     * content resumes its lowest waiting chunk or starts a new range at its total bytes. Other
     * states, and a content already busy on netType, are left alone.
     */
    void handleSingleRequest(DownloadContent taskInfo, int netType) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "singleRequest(" + taskInfo + ", " + netType + ")");
        }

        ReqChunk traffic;
        switch (taskInfo.getState()) {
            case CELL: // cell
                if (netType == 1) {
                    traffic = findBusyChunk(taskInfo.getKey(), 0);
                    if (traffic != null) {
                        retryChunk(traffic, netType);
                    } else {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logError("PROJX", logTag, "why no busy cell chunk ??? " + taskInfo);
                        }

                        traffic = findRetryingChunk(taskInfo.getKey());
                        if (traffic != null)
                            resumeChunk(traffic, netType);
                    }
                }
                break;

            case WIFI: // wifi
                if (netType == 0) {
                    traffic = findBusyChunk(taskInfo.getKey(), 1);
                    if (traffic != null) {
                        retryChunk(traffic, netType);
                    } else {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logError("PROJX", logTag, "why no busy wifi chunk ??? " + taskInfo);
                        }

                        traffic = findRetryingChunk(taskInfo.getKey());
                        if (traffic != null)
                            resumeChunk(traffic, netType);
                    }
                }
                break;

            case IDLE: // idle
                traffic = findRetryingChunk(taskInfo.getKey());
                if (traffic != null) {
                    resumeChunk(traffic, netType);
                } else if (!taskInfo.isSizeReached()) {
                    // Size -1 lets makeNewRequest size the range up to calcChunkSize's limit.
                    makeNewRequest(taskInfo, taskInfo.getTotalBytes(), -1L, netType, true);
                }
                break;
        }
    }

    /**
     * True when the chunk's range reaches the content's end, whatever has been read of it; false
     * for a chunk with no content.
     */
    private static boolean isChunkComplete(ReqChunk traffic) {
        DownloadContent taskInfo = traffic.task;
        return taskInfo != null && (traffic.offset + traffic.size >= taskInfo.getSize());
    }

    /**
     * Types 0 and 1 are always handled; 2 and 5 only when they equal the route manager's network
     * id, and they are then treated like cell. Every other type is ignored.
     */
    public final void onNetworkChanged(int networkType, boolean connected) {
        switch (networkType) {
            case 0:
            case 1:
                break;
            case 2:
            case 5:
                if (networkType != routeManager.getNetworkId()) {
                    networkType = -1;
                }
                break;
            default:
                networkType = -1;
                break;
        }

        if (networkType != -1) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", logTag, "onNetworkChanged: " + networkType + " " + connected);
            }

            DownloadContent taskInfo;
            for (Iterator iterator = activeStreams.iterator(); iterator.hasNext(); ) {
                taskInfo = (DownloadContent) iterator.next();
                switch (networkType) {
                    case 0:
                    case 2:
                    case 5:
                        if (connected) {
                            // On connect, a strictly allowed cell-side network re-plans each
                            // stream: boost when both networks count, otherwise a cell request if
                            // cell is allowed.
                            if (connectivity.isAllowedStrict(networkType)) {
                                if (taskInfo.getBusyCount(0) > 0) {
                                    AmsLog.logWarn("PROJX", logTag, "Cell request is already busy !!! " + taskInfo);
                                }

                                if (getNetworkType() == 2) {
                                    boostRequest(taskInfo);
                                } else if (connectivity.isAllowed(0)) {
                                    handleSingleRequest(taskInfo, 0);
                                }
                            } else {
                                AmsLog.logError("PROJX", logTag, "invalid onNetworkChanged: " + networkType + " " + connected);
                            }
                        } else {
                            // On disconnect boosting stops for the stream, but its cell profile
                            // stops only once cell is no longer allowed at all.
                            stopBoost(taskInfo);

                            if (!connectivity.isAllowed(0))
                                taskInfo.stopProfile(0);
                        }
                        break;

                    case 1:
                        if (connected) {
                            if (connectivity.isAllowed(networkType)) {
                                if (taskInfo.getBusyCount(1) > 0) {
                                    AmsLog.logWarn("PROJX", logTag, "WiFi request is already busy !!! " + taskInfo);
                                }

                                if (getNetworkType() == 2) {
                                    boostRequest(taskInfo);
                                } else {
                                    handleSingleRequest(taskInfo, 1);
                                }
                            } else {
                                AmsLog.logError("PROJX", logTag, "invalid onNetworkChanged: " + networkType + " " + connected);
                            }
                        } else {
                            // Losing wifi stops boosting and the wifi profile for every stream.
                            stopBoost(taskInfo);
                            taskInfo.stopProfile(1);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Marks the chunk as waiting (state 2), which findRetryingChunk looks for, and schedules a
     * RetryTask after delay ms.
     */
    void retryLater(ReqChunk traffic, int targetNetwork, long delay, String reason) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "retry(" + traffic + ", " + targetNetwork + ", " + delay + ", " + reason + ")");
        }

        traffic.setState(2);
        handler.postDelayed(new RetryTask(this, "XStream", traffic, targetNetwork, reason), delay);
    }

    /**
     * Fills buffer from index 0 up to maxLength in reads of at most 1,024 bytes, stopping at end
     * of stream or once the chunk's startTime goes negative. For maxLength 2,500 it asks for
     * 1,024, 1,024 and 452. Returns -1 when nothing was read; an IOException propagates even after
     * partial reads.
     */
    private static int readChunk(InputStream is, byte[] buffer, int maxLength, ReqChunk chunk) throws IOException {
        int readLength = 0;
        int readUnit = 1024;
        long result;

        while (readLength < maxLength && chunk.startTime >= 0L) {
            int maxBuffer = maxLength - readLength;
            int bufferSize = (readUnit < maxBuffer ? readUnit : maxBuffer);
            result = is.read(buffer, 0 + readLength, bufferSize);

            if (result >= 0L)
                readLength += result;
            else
                break;
        }

        return readLength == 0 ? -1 : readLength;
    }

    /**
     * Each request runs on its own new thread.
     */
    private void requestChunk(ReqChunk traffic) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "request(" + traffic + ")");
        }

        if (traffic != null) {
            Thread trafficHandler = new Thread(new RequestTask(this, "XStream", traffic));
            trafficHandler.start();
        }
    }

    /**
     * True only when the content is unfinished and its started buffer is under 25% full. With
     * checkProfile, wifi rates decide against max = getMaxChunkSize: if the wifi average is at
     * least max, boost only when the current rate is under max / 2 (max 1,000,000, average
     * 1,200,000 and current 400,000 keep it); otherwise boost unless the current rate is negative
     * or at least max. An inactive user always gives false.
     */
    boolean isNeedStartBoost(DownloadContent taskInfo, boolean checkProfile) {
        boolean result = false;

        if (!taskInfo.isSizeReached()) {
            ChunkBuffer listener = taskInfo.getOwner();
            result = (listener != null && listener.isStarted() && listener.getUsagePercent() < 25.0d);

            if (result && checkProfile) {
                TrafficProfile traffic = taskInfo.getProfiler();
                if (traffic != null) {
                    int shorts = getMaxChunkSize(taskInfo);

                    double expBps = traffic.getWifiAverageRate();
                    double curBps = traffic.getRate(1);

                    if (expBps >= shorts) {
                        // max / 2 is integer division: 500,000 or 400,000.
                        if (curBps < shorts / 0x2) {
                        } else {
                            result = false;
                        }
                    } else if (curBps < 0.0 || curBps >= shorts) {
                        result = false;
                    }
                }
            }
        }

        if (result && routeManager.isUserInactive()) {
            result = false;
        }

        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "isNeedStartBoost=" + result + " " + taskInfo);
        }

        return result;
    }

    /**
     * Used by runTimer to stop boosting. True when the content is complete, its buffer is absent
     * or stopped, it is at least 75% full while throttling, or the user is inactive; a started
     * buffer under 75%, or at 75% or more without throttling, gives false.
     */
    final boolean needsRetry(DownloadContent taskInfo) {
        boolean result = false;

        if (taskInfo.isSizeReached()) {
            result = true;
        } else {
            ChunkBuffer listener = taskInfo.getOwner();
            if (listener == null || !listener.isStarted()) {
                result = true;
            } else if (listener.getUsagePercent() >= 75.0d) {
                if (!listener.isThrottling()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        if (!result && routeManager.isUserInactive()) {
            result = true;
        }

        return result;
    }

    /**
     * True for an unfinished content whose started buffer is under 75% full, or at 75% or more
     * without throttling. With checkProfile, a current wifi rate of at least getMaxChunkSize
     * cancels it.
     */
    private static boolean isCellBoostNeeded(DownloadContent taskInfo, boolean checkProfile) {
        boolean result = false;

        if (taskInfo.isSizeReached()) {
        } else {
            ChunkBuffer listener = taskInfo.getOwner();
            if (listener == null || !listener.isStarted()) {
                result = false;
            } else if (listener.getUsagePercent() >= 75.0d) {
                if (!listener.isThrottling()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        if (result && checkProfile) {
            TrafficProfile stat = taskInfo.getProfiler();
            if (stat != null) {
                double curBps = stat.getRate(1);
                int shorts = getMaxChunkSize(taskInfo);
                if (curBps >= shorts)
                {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Re-plans a stream when both networks are usable. If a boost is wanted but the mode is not
     * BB, it falls back to a single cell request; otherwise the branch depends on which network
     * the content is busy on and whether it is boosting.
     */
    final void boostRequest(DownloadContent taskInfo) {
        boolean result = isCellBoostNeeded(taskInfo, true);

        if (result && (boostMode != BbMode.BB)) {
            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", logTag, "need boost but this device does not support BB !!! : device boost mode = " + boostMode);
            }

            handleSingleRequest(taskInfo, 0);
        } else {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", logTag, "boostRequest(" + taskInfo + "), tryBoost=" + result + ")");
            }

            ReqChunk traffic;

            ReqChunk refChunk;
            long refOffset;
            switch (taskInfo.getState()) {
                case CELL: // cell
                    traffic = findBusyChunk(taskInfo.getKey(), 0);
                    if (traffic != null) {
                        // Boosting from cell keeps the cell chunk unless it is slow, and adds or
                        // resumes a wifi range after it.
                        if (result && isBoosting(taskInfo)) {
                            TrafficProfile stat = taskInfo.getProfiler();
                            boolean cellTooSlow = false;

                            // wifi 보다 cell이 느리면 wifi로 변경
                            if (stat != null) {
                                double cellBps = stat.getRate(0);
                                double wifiBps = stat.getRate(1);
                                // Cell counts as too slow below 500,000 and below the wifi rate,
                                // e.g. cell 300,000 against wifi 800,000; its unread tail then
                                // moves to wifi.
                                if (cellBps < 500000.0D && cellBps < wifiBps) {
                                    cellTooSlow = true;
                                }
                            }

                            if (cellTooSlow) {
                                retryChunk(traffic, 1);
                            } else if (isChunkComplete(traffic)) {
                                // 이전 요청이 다 완료된 경우 즉시 Request
                                if ((traffic.size - traffic.bytesDone) >= 0x100000L) {
                                    // Only when at least 1 MiB of the cell chunk remains does
                                    // setSize cut the chunk 512 KiB past the bytes read:
                                    // bytesDone 200,000 gives 724,288.
                                    ReqChunk.setSize(traffic, traffic.bytesDone + 0x80000); // 0x80000 == 524288
                                }
                                // The wifi range starts right after the possibly shortened cell
                                // chunk and runs to calcChunkSize's limit.
                                refOffset = traffic.offset + traffic.size;
                                makeNewRequest(taskInfo, refOffset, -1L, 1, true); // wifi
                            } else {
                                // 재요청이 되어 있는 데이터가 있다면 그대로 사용
                                refChunk = findRetryingChunk(taskInfo.getKey());
                                if (refChunk != null) {
                                    resumeChunk(refChunk, 1);
                                } else {
                                    // Reached when the cell chunk ends before the content does and
                                    // no chunk waits for retry.
                                    refOffset = traffic.offset + traffic.size;
                                    makeNewRequest(taskInfo, refOffset, -1L, 1, true); // wifi
                                }
                            }
                        } else {
                            // Not boosting: the whole unread cell tail moves to wifi.
                            retryChunk(traffic, 1);
                        }
                    } else {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logError("PROJX", logTag, "why no busy cell chunk ??? " + taskInfo);
                        }
                    }
                    break;
                case WIFI: // wifi
                    traffic = findBusyChunk(taskInfo.getKey(), 1);
                    if (traffic != null) {
                        // When not boosting, a busy wifi chunk is left running.
                        if (result && isBoosting(taskInfo)) {
                            if (isChunkComplete(traffic)) {
                                // 이전 요청이 다 완료된 경우 즉시 Request
                                boostChunk(taskInfo, traffic);
                            } else {
                                // A wifi chunk that ends before the content end has its unread
                                // tail moved to cell.
                                retryChunk(traffic, 0);
                            }
                        }
                    } else {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logError("PROJX", logTag, "why no busy wifi chunk ??? " + taskInfo);
                        }
                    }
                    break;
                case IDLE: // idle
                    traffic = findRetryingChunk(taskInfo.getKey());
                    if (traffic != null) {
                        if (result && isBoosting(taskInfo)) {
                            if (isChunkComplete(traffic)) {
                                // 이전 요청이 다 완료된 경우 즉시 Request
                                boostChunk(taskInfo, traffic);
                            } else {
                                // 재요청이 되어 있는 데이터가 있다면 그대로 사용
                                resumeChunk(traffic, 0);
                                // The search runs again after the resume above, for a waiting
                                // chunk to put on wifi.
                                refChunk = findRetryingChunk(taskInfo.getKey());
                                if (refChunk != null) {
                                    resumeChunk(refChunk, 1);
                                } else {
                                    // If none is found, wifi takes the bytes after the resumed
                                    // chunk's range.
                                    refOffset = traffic.offset + traffic.size;
                                    makeNewRequest(taskInfo, refOffset, -1L, 1, true); // wifi
                                }
                            }
                        } else {
                            // Not boosting: the waiting chunk resumes on wifi.
                            resumeChunk(traffic, 1);
                        }
                    } else if (!taskInfo.isSizeReached()) {
                        if (result && isBoosting(taskInfo)) {
                            // With nothing waiting, boostChunk splits the content from its total
                            // bytes into cell and wifi ranges.
                            boostChunk(taskInfo, null);
                        } else {
                            // Not boosting: a new wifi range from the content's total bytes.
                            makeNewRequest(taskInfo, taskInfo.getTotalBytes(), -1L, 1, true);
                        }
                    }
                    break;
            }
        }
    }

    // controller api
    public final void open(DownloadRequest task) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "open(" + task + ")");
        }

        if (task != null) {
            // The buffer is attached before the OpenTask is posted, so getChunkInfo finds it as
            // soon as open returns.
            task.setListener(new ChunkBuffer());
            handler.post(new OpenTask(this, "XStream", task));
        }
    }

    public final void close(DownloadRequest task) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", logTag, "close(" + task + ")");
        }

        if (task != null) {
            handler.post(new CloseTask(this, "XStream", task));
        }
    }

    /**
     * Looks up the ready chunk at the reader's position and copies its data, length and network
     * into info. No ready chunk gives delay 100; no buffer gives length -1 with no data.
     */
    public final ChunkInfo getChunkInfo(DownloadRequest task) {
        ChunkInfo info = new ChunkInfo();

        ChunkBuffer xbuffer = task.getListener();
        if (xbuffer != null) {
            BufferChunk xchunk = xbuffer.findReadyChunk(task.getBytesDone());
            if (xchunk != null) {
                info.chunk = xchunk;
                info.length = xchunk.length;
                info.data = xchunk.data;
                info.netType = xchunk.netType;

                if (xbuffer.isThrottling()) {
                    int maxChunk = 1000000;

                    String host = null;
                    if (task.getHost() != null) {
                        host = task.getHost().getHostName();
                        if (host != null && host.endsWith("media.example")) {
                            maxChunk = 800000;
                        }
                    }
                    // Integer math gives 65,536,000 / 1,000,000 = 65 for most hosts and 65,536,000
                    // / 800,000 = 81 for hosts ending in media.example.
                    info.delay = (65536000 / maxChunk);
                }
            } else {
                info.delay = 100;
            }
        } else {
            if (AgentConfig.isDebug()) {
                AmsLog.logError("PROJX", logTag, "read(" + task.getId() + ", " + task.getBytesDone() + ") error !!! : xbuffer is not allocated");
            }
            info.length = -1;
        }

        return info;
    }
}
