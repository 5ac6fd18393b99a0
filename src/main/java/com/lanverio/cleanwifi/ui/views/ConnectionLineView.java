/*
 * Overlay that draws straight lines from registered labels to points on the trace where ANS
 * disconnected a network. ItemRevealUpdateListener adds each time label through addLine as it is
 * revealed, and clearLines empties the list. Both methods invalidate the view so the next draw
 * matches the list. onDraw places each point from the event's time within its segment.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lanverio.mao.agent.autonetwork.WifiEvent;
import com.lanverio.mao.agent.scan.db.EventRecord;

import java.util.ArrayList;

final class ConnectionLineView extends View {
    final TodayTrace owner;
    private RectF bounds;
    private ArrayList lines = new ArrayList();
    private Paint linePaint;
    private Paint fillPaint;

    public ConnectionLineView(TodayTrace trace, Context context) {
        super(context);
        this.owner = trace;
        linePaint = new Paint(1);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(872415232);
        this.linePaint.setStrokeWidth(0.0f);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(889126912);
    }

    public final void clearLines() {
        this.lines.clear();
        invalidate();
    }

    public final void addLine(TodayItemView line) {
        this.lines.add(line);
        invalidate();
    }

    protected final void onDraw(Canvas canvas) {
        // Connect each label to the point on the trace where the network was disconnected by ANS
        for (TodayItemView item : (ArrayList<TodayItemView>) this.lines) {
            float left = (float) item.getRight();
            // Lines start a quarter of the label's content height, in integer division, below its
            // top.
            float y = (float) (item.getTop() + item.getContentHeight() / 4);
            for (EventRecord event : (ArrayList<EventRecord>) item.item.events) {
                if (event.reason.equals(WifiEvent.disconnectedByAns.name())) {
                    // Share of the segment's duration that had passed at the disconnect, capped at
                    // 1 and scaled by totalLength; for example, 30 minutes into a 60-minute
                    // segment of length 200 gives 100, and a later event stops at 200.
                    float length = item.item.totalLength * Math.min(1.0f, ((((float) (event.disconnectedAt - item.item.startTime)) * 1.0f) / ((float) item.item.totalDuration)));
                    // Line goes from the label's right edge to the trace's horizontal centre, with
                    // its end coordinate at the segment's display offset plus that length.
                    canvas.drawLine(left, y, owner.bounds.centerX(), ((float) item.item.getDisplayX()) + length, this.linePaint);
                }
            }
        }
        super.onDraw(canvas);
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.bounds = new RectF(0.0f, 0.0f, (float) w, (float) h);
    }
}
