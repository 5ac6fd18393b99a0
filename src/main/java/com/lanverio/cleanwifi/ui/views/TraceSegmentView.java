/*
 * Holds one timeline segment: the EventRecords TimelineBuilder grouped into it, statistics derived
 * by updateStats, and the position and lengths the builder assigns afterwards. It draws itself as
 * a dot over an offset ring, offset further for long connections. updateStats must run after
 * events are filled and before code reads startTime, daysAgo, longConnection or isEndAfterNow;
 * getFirstEvent and getLastEvent throw on an empty list.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lanverio.mao.agent.autonetwork.NetworkConfig;
import com.lanverio.mao.agent.autonetwork.WifiEvent;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;

import java.util.ArrayList;
import java.util.Calendar;

final class TraceSegmentView extends View {
    public RectF bounds;
    public Paint paint;
    /**
     * Alternative position for earlier-day segments running into today; zero or less means unset.
     */
    public float pinnedX;
    /**
     * Position along the timeline, set by TimelineBuilder.
     */
    float x;
    public int innerColor = -16777216;
    public int outerColor = 587202560;
    public float dotSize = 20.0F;
    private float ringOffset = 5.0F;
    public boolean longConnection = false;
    /**
     * False when the last event has no disconnect time.
     */
    public boolean ended = true;
    public int daysAgo = 0;
    public long startTime;
    public long endTime;
    public long totalDuration = 0L;
    public long duration;
    public float totalLength;
    public float connectedLength;
    public ArrayList events;
    long connectedDuration = 0L;
    public boolean multiNetwork = false;
    public int disconnectedByAnsCount;
    public boolean hasAnsRecord;
    public boolean inCar;
    public float segmentWidth;
    public String networkName;
    final TodayTrace trace;

    public TraceSegmentView(TodayTrace trace, Context context) {
        super(context);
        this.trace = trace;
        this.pinnedX = 0.0F;
        this.x = 0.0F;
        this.disconnectedByAnsCount = 0;
        this.hasAnsRecord = false;
        this.inCar = false;
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        this.bounds = new RectF();
        this.events = new ArrayList();
    }

    public final EventRecord getFirstEvent()
    {
        return (EventRecord)this.events.get(0);
    }

    public final EventRecord getLastEvent()
    {
        int size = this.events.size();
        return (EventRecord)this.events.get(size - 1);
    }

    public final void setDotSize(float dotSize)
    {
        this.dotSize = dotSize;
    }

    public final float getDisplayX()
    {
        // Uses x in daily mode or when no pinned position is set.
        if ((this.trace.showDaily) || (this.pinnedX <= 0.0F))
            return this.x;
        return this.pinnedX;
    }

    public final void updateStats()
    {
        int size = this.events.size();
        EventRecord first = (EventRecord)this.events.get(0);
        this.networkName = first.ssid;
        // The span runs from the first connection to the last record's end; a missing disconnect
        // time uses the event time and marks the segment as not ended.
        if (size > 1)
        {
            EventRecord last = (EventRecord)this.events.get(size - 1);
            this.startTime = first.connectedAt;
            this.endTime = last.disconnectedAt <= 0L ? last.eventTime : last.disconnectedAt;
            this.ended = last.disconnectedAt > 0L;
        }
        else
        {
            this.startTime = first.connectedAt;
            this.endTime = first.disconnectedAt <= 0L ? first.eventTime : first.disconnectedAt;
            this.ended = first.disconnectedAt > 0L;
        }
        this.connectedDuration = 0L;
        this.totalDuration = (this.endTime - this.startTime);
        String previousSsid = ((EventRecord)this.events.get(0)).ssid;
        for (EventRecord record : (ArrayList<EventRecord>)this.events)
        {
            if ((!this.inCar) && (NetworkConfig.isCarrierAp(record.ssid, record.bssid)))
                this.inCar = true;
            long connected;
            // A disconnected record counts connect to disconnect, an open connected record counts
            // up to now, others up to their event time.
            if (record.disconnectedAt > 0L)
                connected = record.disconnectedAt - record.connectedAt;
            else if (record.reason.equals(WifiEvent.connected.name()))
                connected = Calendar.getInstance().getTimeInMillis() - record.connectedAt;
            else
                connected = record.eventTime - record.connectedAt;
            // Connections shorter than 30 seconds are not counted
            if (connected >= 30000L)
                this.connectedDuration += connected;
            if (!previousSsid.equals(record.ssid))
                this.multiNetwork = true;
            previousSsid = record.ssid;
            if (record.reason.equals(WifiEvent.disconnectedByAns.name()))
                this.disconnectedByAnsCount = (1 + this.disconnectedByAnsCount);
        }
        // Long means more than two hours of counted connection.
        this.longConnection = this.connectedDuration > 7200000L;
        // Days are 86400000 ms units rounded up; a start 30 hours before dayStart gives ceil(1.25)
        // = 2.
        if (this.trace.dayStart - this.startTime > 0L)
            this.daysAgo = (int)Math.ceil(1.0D * (this.trace.dayStart - this.startTime) / 8.64E+007D);
        else
            this.daysAgo = 0;
        // Ring offset and dot size are reset from the trace; TimelineBuilder calls setDotSize
        // after this to resize.
        this.ringOffset = this.trace.spacing;
        this.dotSize = this.trace.barWidth;
        for (EventRecord record : (ArrayList<EventRecord>)this.events)
        {
            // hasAnsRecord is set once any event's BSSID is found in the database; the loop stops
            // at the first match.
            if (MyWifiDatabase.getInstance(getContext()).findByBssid(record.bssid) != null)
            {
                this.hasAnsRecord = true;
                break;
            }
        }
    }

    public final boolean isEndAfterNow()
    {
        // True when the segment ends after dayStart.
        return this.endTime - this.trace.dayStart > 0L;
    }

    public final void setLayoutRect(float left, float top, float right, float bottom)
    {
        super.layout((int)left, (int)top, (int)right, (int)bottom);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        this.paint.setColor(this.outerColor);
        // The ring has the dot's radius, shifted down and right by getRingOffset, and the inner
        // dot is drawn over it.
        float ringX = this.bounds.left + 0.5F * this.dotSize + getRingOffset();
        float ringY = this.bounds.top + 0.5F * this.dotSize + getRingOffset();
        float ringRadius = 0.5F * this.dotSize;
        Paint ringPaint = this.paint;
        canvas.drawCircle(ringX, ringY, ringRadius, ringPaint);
        this.paint.setColor(this.innerColor);
        float dotX = this.bounds.left + 0.5F * this.dotSize;
        float dotY = this.bounds.top + 0.5F * this.dotSize;
        float dotRadius = 0.5F * this.dotSize;
        Paint dotPaint = this.paint;
        canvas.drawCircle(dotX, dotY, dotRadius, dotPaint);
        super.onDraw(canvas);
    }

    public final float getRingOffset()
    {
        // Full offset for long connections, half otherwise; spacing 8 gives 8 or 4.
        if (this.longConnection)
            return this.ringOffset;
        return 0.5F * this.ringOffset;
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // Bounds follow the view's own size in local coordinates.
        this.bounds = new RectF(0.0F, 0.0F, width, height);
    }
}
