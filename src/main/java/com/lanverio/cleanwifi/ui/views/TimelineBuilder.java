/*
 * Rebuilds the TodayTrace timeline in doWork: the trace's events are grouped into TraceSegmentView
 * segments, a connection stored in AgentPrefs may be appended, each segment gets a position and
 * drawn lengths, and a network label and a time label are made for it. Results go straight into
 * the trace's shared lists and its startY and endY fields. Finally layoutContent runs and, unless
 * the trace is detached, a LayoutPostRunnable is posted to attach the views.
 */
package com.lanverio.cleanwifi.ui.views;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.autonetwork.NetworkConfig;
import com.lanverio.mao.agent.autonetwork.WifiEvent;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.app.base.WorkerThread;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;

final class TimelineBuilder extends WorkerThread {
    final TodayTrace trace;

    public TimelineBuilder (TodayTrace trace, String name) {
        super(name);
        this.trace = trace;
    }

    @Override
    protected final void doWork () {
        // Each run starts from empty lists; startY and endY are rebuilt as running maxima, so they
        // restart at zero.
        this.trace.wifiItems.clear();
        this.trace.wifiLabels.clear();
        this.trace.timeLabels.clear();
        this.trace.startY = 0.0F;
        this.trace.endY = 0.0F;
        int eventCount = this.trace.events.size();
        MyWifiDatabase database = MyWifiDatabase.getInstance(this.trace.getContext());
        int i = 0;
        int sameSsidCount = 0;
        EventRecord previous = null;
        // Each event is compared only with the one before it; the first event always opens a
        // segment.
        while (i < eventCount) {
            EventRecord current = (EventRecord) this.trace.events.get(i);
            boolean newSegment;
            if (previous != null) {
                // A record with no disconnect time (zero or less) counts as ending at its event
                // time.
                long previousEnd = previous.disconnectedAt > 0L ? previous.disconnectedAt : previous.eventTime;
                long currentStart = current.connectedAt;
                if (current.ssid.equals(previous.ssid)) {
                    // After a screen-off event the same network continues the segment
                    if (!previous.reason.equals(WifiEvent.screenoff.name())) {
                        // Same network splits on a gap over two hours (7200000 ms) or a change in
                        // carrier-AP status; an end at 10:00 and a reconnect at 12:30 gives
                        // 9000000 ms, so a split.
                        newSegment = (currentStart - previousEnd > 7200000L) || (NetworkConfig.isCarrierAp(previous.ssid, previous.bssid) != NetworkConfig.isCarrierAp(current.ssid, current.bssid));
                    } else {
                        newSegment = false;
                    }
                    // Counts same-network repeats, so a run of more than one repeat forces a split
                    // when the network changes.
                    ++sameSsidCount;
                } else {
                    long currentEnd = current.disconnectedAt > 0L ? current.disconnectedAt : current.eventTime;
                    // A different network opens a segment if the database contains its SSID,
                    // carrier-AP status differs, it stayed at least two minutes (120000 ms), or
                    // the previous network repeated more than once; so 90 seconds on an unknown
                    // network after one earlier record is merged.
                    newSegment = (database.containsSsid(current.ssid)) || (NetworkConfig.isCarrierAp(previous.ssid, previous.bssid) != NetworkConfig.isCarrierAp(current.ssid, current.bssid)) || (currentEnd - current.connectedAt >= 120000L) || (sameSsidCount > 1);
                    sameSsidCount = 0;
                }
            } else {
                newSegment = true;
            }
            TraceSegmentView segment;
            if (newSegment) {
                segment = new TraceSegmentView(this.trace, this.trace.getContext());
                segment.setVisibility(4);
                this.trace.wifiItems.add(segment);
            } else {
                // Joining reuses the most recently created segment, which exists because the first
                // event always creates one.
                segment = (TraceSegmentView) this.trace.wifiItems.get(this.trace.wifiItems.size() - 1);
            }
            segment.events.add(current);
            ++i;
            previous = current;
        }
        // Stored connection as time/level/ssid/bssid, added when newer than the last event
        String values = AgentPrefs.getTextX201();
        long timestamp;
        // Parsed only when the text has a separator; a bad number or too few fields throws, and
        // the catch only logs it.
        if (values.contains("/")) {
            String[] str = values.split("/");
            try {
                timestamp = Long.valueOf(str[0]);
                String level = str[1];
                // Quotes are stripped before the SSID is compared with event SSIDs below.
                String ssid = str[2].replace("\"", "");
                String bssid = str[3];
                if (this.trace.wifiItems.size() == 0) {
                    TraceSegmentView tempItem = new TraceSegmentView(this.trace, this.trace.getContext());
                    this.trace.wifiItems.add(tempItem);
                    EventRecord temp = new EventRecord(timestamp, 100L, bssid, ssid, timestamp, 0, 0, level, WifiEvent.connected.name(), 0L);
                    tempItem.events.add(temp);
                } else if (((TraceSegmentView) this.trace.wifiItems.get(this.trace.wifiItems.size() - 1)).getLastEvent().connectedAt < timestamp) {
                    if(((TraceSegmentView) this.trace.wifiItems.get(this.trace.wifiItems.size()-1)).getLastEvent().ssid.equals(ssid)) {
                        EventRecord temp = new EventRecord(timestamp, 100L, bssid, ssid, timestamp, 0, 0, level, WifiEvent.connected.name(), 0L);
                        ((TraceSegmentView) this.trace.wifiItems.get(this.trace.wifiItems.size() - 1)).events.add(temp);
                    } else {
                        TraceSegmentView tempItem = new TraceSegmentView(this.trace, this.trace.getContext());
                        this.trace.wifiItems.add(tempItem);
                        EventRecord temp = new EventRecord(timestamp, 100L, bssid, ssid, timestamp, 0, 0, level, WifiEvent.connected.name(), 0L);
                        tempItem.events.add(temp);
                    }
                }
            } catch (Throwable throwable) {
                Logger.logErrorTrace("PROJX", "TodayTrace@", throwable);
            }
        }
        int pointCount = this.trace.wifiItems.size();
        Logger.logInfo("PROJX", "TodayTrace@", "parsingData eventSize = " + eventCount);
        Logger.logInfo("PROJX", "TodayTrace@", "parsingData pointSize = " + pointCount);
        // Set to 1 once a segment is anchored at the start position; later segments are then
        // spaced from their predecessor.
        int placed = 0;
        for (i = 0; i < pointCount; i++) {
            TraceSegmentView segment = (TraceSegmentView) this.trace.wifiItems.get(i);
            segment.updateStats();
            if (segment.longConnection) {
                segment.setDotSize(this.trace.barWidth);
            } else {
                segment.setDotSize(this.trace.barWidth * 0.5F);
            }
            if (i == 0)
                segment.x = this.trace.screenHeight / 2;
            // The first earlier-day segment running past dayStart, or failing that the first of
            // today, is also placed at half of screenHeight.
            if ((segment.daysAgo > 0) && (segment.isEndAfterNow()) && (placed == 0)) {
                segment.x = this.trace.screenHeight / 2;
                placed = 1;
            } else if ((segment.daysAgo == 0) && (placed == 0)) {
                segment.x = this.trace.screenHeight / 2;
                placed = 1;
            } else if (i > 0) {
                TraceSegmentView previousSegment = (TraceSegmentView) this.trace.wifiItems.get(i - 1);
                // Gap is whole hours between starts, clamped by hoursToWidth, times topMargin, and
                // at least screenHeight; 3 hours at topMargin 40 gives 120 if 3 is within the
                // clamps and screenHeight is smaller.
                float hours = hoursToWidth(segment.startTime - previousSegment.startTime);
                float gap = Math.max(this.trace.screenHeight, hours * this.trace.topMargin);
                segment.x = previousSegment.x + gap;
            }
            // For earlier-day segments endY keeps the furthest position; one running into today
            // also stores its spaced position as pinnedX, which getDisplayX uses outside the daily
            // view.
            if (segment.daysAgo > 0) {
                if ((segment.isEndAfterNow()) && (i > 0)) {
                    TraceSegmentView previousSegment = (TraceSegmentView) this.trace.wifiItems.get(i - 1);
                    float hours = hoursToWidth(segment.startTime - previousSegment.startTime);
                    float gap = Math.max(this.trace.screenHeight, hours * this.trace.topMargin);
                    float pinned = previousSegment.x + gap;
                    this.trace.endY = Math.max(pinned, this.trace.endY);
                    segment.pinnedX = pinned;
                } else {
                    this.trace.endY = Math.max(segment.x, this.trace.endY);
                }
            }
            if ((segment.isEndAfterNow()) || (segment.daysAgo == 0))
                this.trace.startY = Math.max(segment.x, this.trace.startY);
        }
        // Lengths need the next segment's final position, so they are computed only after every
        // position is set.
        for (i = 0; i < pointCount; i++) {
            TraceSegmentView segment = (TraceSegmentView) this.trace.wifiItems.get(i);
            if (AgentConfig.isDebug()) {
                Logger.logWarning("PROJX", "TodayTrace@", "-");
                Logger.logWarning("PROJX", "TodayTrace@", "--");
                Logger.logWarning("PROJX", "TodayTrace@", "--- index : " + i + " isInCar=" + NetworkConfig.isCarrierAp(segment.networkName, segment.getFirstEvent().bssid));
                for (EventRecord record : (ArrayList<EventRecord>) segment.events) {
                    StringBuilder builder = new StringBuilder(">>>");
                    String disconnectedAt = record.disconnectedAt == 0L ? "0" : DateUtil.formatDate(record.disconnectedAt, "dd kk:mm:ss");
                    Logger.logDebug("PROJX", "TodayTrace@",
                            builder.append("[" + DateUtil.formatDate(record.eventTime, "dd kk:mm:ss") + "]" + record.reason + "\t/" + record.ssid
                            + "(" + record.bssid + ")[" + record.level + "]\t/conn=" + DateUtil.formatDate(record.connectedAt, "dd kk:mm:ss")
                            + "\t/dis=" + disconnectedAt).toString());
                }
            }
            // Each duration is scaled by its share of the time until the next start: 4 hours to
            // the next start, 1 hour connected and width 200 give connectedLength 50.
            if (i + 1 < pointCount) {
                TraceSegmentView next = (TraceSegmentView) this.trace.wifiItems.get(i + 1);
                segment.duration = (next.startTime - segment.startTime);
                // A next segment placed before this one falls back to half the bar width.
                if ((next.x - segment.x) < 0.0F) {
                    segment.segmentWidth = (this.trace.graphView.getBarWidth() / 2.0F);
                } else {
                    segment.segmentWidth = (next.x - segment.x);
                }
                float connectedRatio;
                float totalRatio;
                // Equal start times give a zero duration, so both lengths are set to zero instead
                // of dividing.
                if (segment.duration == 0L) {
                    connectedRatio = 0.0F;
                    totalRatio = 0.0F;
                    Logger.logError("PROJX", "TodayTrace@", "point at " + i + " & " + (i + 1) + " startTime is same");
                } else {
                    connectedRatio = segment.connectedDuration * 1.0F / segment.duration;
                    totalRatio = segment.totalDuration * 1.0F / segment.duration;
                }
                segment.connectedLength = (connectedRatio * segment.segmentWidth);
                segment.totalLength = (totalRatio * segment.segmentWidth);
            } else if (pointCount == 1) {
                if (segment.ended) {
                    segment.connectedLength = (this.trace.available * 0.5F);
                    segment.totalLength = this.trace.available;
                    segment.duration = (segment.endTime - segment.startTime);
                } else {
                    segment.connectedLength = this.trace.available;
                    segment.totalLength = this.trace.available;
                    segment.duration = (System.currentTimeMillis() - segment.startTime);
                }
                segment.segmentWidth = segment.totalLength;
            } else if (segment.ended) {
                segment.connectedLength = (1.0F * segment.connectedDuration / 3600000.0F * this.trace.topMargin);
                segment.totalLength = (1.0F * segment.totalDuration / 3600000.0F * this.trace.topMargin);
                segment.segmentWidth = segment.totalLength;
                segment.duration = (segment.endTime - segment.startTime);
            } else {
                segment.connectedLength = this.trace.graphView.getBarWidth();
                segment.totalLength = this.trace.graphView.getBarWidth();
                segment.segmentWidth = this.trace.graphView.getBarWidth();
                segment.duration = (System.currentTimeMillis() - segment.startTime);
            }
        }
        // Labels are created in segment order and start invisible; the time labels are
        // BlockedItemView instances.
        for (TraceSegmentView segment : (ArrayList<TraceSegmentView>) this.trace.wifiItems) {
            TodayItemView label = new TodayItemView(this.trace, this.trace.getContext());
            label.setVisibility(4);
            label.bind(segment);
            this.trace.wifiLabels.add(label);
            BlockedItemView timeLabel = new BlockedItemView(this.trace, this.trace.getContext());
            timeLabel.setVisibility(4);
            timeLabel.bind(segment);
            this.trace.timeLabels.add(timeLabel);
        }
        // layoutContent runs on this worker thread; views are attached later through post, and
        // never once the trace is detached.
        this.trace.layoutContent();
        if (!this.trace.detached)
            this.trace.post(new LayoutPostRunnable(this));
    }

    /**
     * Integer division gives whole hours, so 90 minutes becomes 1, then the result is clamped
     * between TodayTrace.dotRadius and TodayTrace.lineWidth.
     */
    private static float hoursToWidth(long time){
        float width = Math.max(TodayTrace.dotRadius, time / 3600000L);
        return Math.min(TodayTrace.lineWidth, width);
    }
}
