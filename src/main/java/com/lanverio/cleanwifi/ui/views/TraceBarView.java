/*
 * Draws the vertical bar behind the timeline: a background strip, then a fill that reaches down to
 * the trace's animatedValue, then one band per shown segment starting at its display position and
 * extending by its total and connected lengths. Every band is cut off at animatedValue, so
 * animating that value reveals the bar and its segments progressively. TimelineBuilder reads
 * getBarWidth for fallback segment widths, and the drawing area comes from onSizeChanged.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

final class TraceBarView extends View {
    private RectF bounds;
    private Paint dotPaint;
    final TodayTrace trace;
    private float strokeWidth = 0.0F;
    private float yOffset = 0.0F;
    private int fillColor = -1;
    /**
     * Set to 100 dp in the constructor and read by TimelineBuilder as a fallback segment width.
     */
    private float barWidth = 0.0F;
    /**
     * Half of screenHeight, which matches the position of the first segment; the background and
     * fill start this far below the top.
     */
    private float radius = 0.0F;
    private int dotColor = 889243731;
    private int backgroundColor = -10958146;
    private Paint backgroundPaint;
    private Paint fillPaint = new Paint(1);

    public TraceBarView(TodayTrace trace, Context context) {
        super(context);
        this.trace = trace;
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.bounds = new RectF();
        this.barWidth = trace.dpToPx(100);
        this.radius = (trace.screenHeight / 2);
        this.dotPaint = new Paint(1);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(this.dotColor);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(553648127);
    }

    public final float getRadius () {
        return this.radius;
    }

    public final float getBarWidth () {
        return this.barWidth;
    }

    @Override
    protected final void onDraw (Canvas canvas) {
        float left = this.bounds.left;
        float top = this.bounds.top + this.radius;
        float right = this.bounds.right;
        float bottom = this.bounds.bottom;
        canvas.drawRect(left, top, right, bottom, this.backgroundPaint);
        // Only the background is drawn until animatedValue passes the top of the bounds.
        if (this.trace.animatedValue.floatValue() > this.bounds.top) {
            this.fillPaint.setColor(this.fillColor);
            float fillLeft = this.bounds.left;
            float fillTop = this.bounds.top + this.radius;
            float fillRight = this.bounds.right;
            // The fill's bottom edge tracks animatedValue, so the bar grows downward as it rises.
            float fillBottom = this.trace.animatedValue.floatValue();
            canvas.drawRect(fillLeft, fillTop, fillRight, fillBottom, this.fillPaint);
            // Only shown segments get bands, drawn from getDisplayX, so pinned positions apply.
            for (TraceSegmentView segment : (ArrayList<TraceSegmentView>) this.trace.wifiItems) {
                if (segment.isShown()) {
                    float segmentY = segment.getDisplayX();
                    this.dotPaint.setColor(this.dotColor);
                    float totalLeft = this.bounds.left;
                    float totalRight = this.bounds.right;
                    // Each band ends at the segment's length or at animatedValue, whichever is
                    // nearer.
                    float totalBottom = Math.min(this.trace.animatedValue.floatValue(), segmentY + segment.totalLength);
                    canvas.drawRect(totalLeft, segmentY, totalRight, totalBottom, this.dotPaint);
                    // Carrier-AP segments paint their connected band in backgroundColor instead of
                    // dotColor.
                    if (!segment.inCar) {
                        this.dotPaint.setColor(this.dotColor);
                        float connectedLeft = this.bounds.left;
                        float connectedRight = this.bounds.right;
                        float connectedBottom = Math.min(this.trace.animatedValue.floatValue(), segmentY + segment.connectedLength);
                        canvas.drawRect(connectedLeft, segmentY, connectedRight, connectedBottom, this.dotPaint);
                    } else {
                        this.dotPaint.setColor(this.backgroundColor);
                        float connectedLeft = this.bounds.left;
                        float connectedRight = this.bounds.right;
                        float connectedEnd = segmentY + segment.connectedLength;
                        float connectedBottom = Math.min(this.trace.animatedValue.floatValue(), connectedEnd);
                        canvas.drawRect(connectedLeft, segmentY, connectedRight, connectedBottom, this.dotPaint);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }

    public final void setLayoutRect (float left, float top, float right, float bottom) {
        // Float edges are truncated to int pixels before laying out.
        super.layout((int) left, (int) top, (int) right, (int) bottom);
    }

    public final float getStrokeWidth () {
        return this.strokeWidth;
    }

    /**
     * Applies to the fill and dot paints; backgroundPaint is left unchanged.
     */
    public final void setStrokeWidth (float strokeWidth) {
        this.fillPaint.setStrokeWidth(strokeWidth);
        this.dotPaint.setStrokeWidth(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public final float getYOffset () {
        return this.yOffset;
    }

    public final void setYOffset (float yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    protected final void onSizeChanged (int width, int height, int oldWidth, int oldHeight) {
        // Bounds follow the view's own size, so drawing uses local coordinates from 0,0.
        this.bounds = new RectF(0.0F, 0.0F, width, height);
    }
}
