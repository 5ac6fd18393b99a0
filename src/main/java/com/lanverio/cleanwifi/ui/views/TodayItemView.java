/*
 * Base two-line label for a trace segment, with a title above and a time below, drawn straight
 * onto a canvas. bind fills both lines from a TraceSegmentView: the network name, optionally with
 * a suffix, and a 12-hour start time with an optional day prefix. setTitle and setTime re-measure
 * their text, so getContentWidth and getContentHeight follow the current strings for whoever lays
 * the label out through layoutAt. Subclasses such as BlockedItemView override bind to show other
 * text.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.ui2.appletextview.font.AppleTypefaceLoader;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

class TodayItemView extends View {
    final TodayTrace trace;
    protected TextPaint titlePaint;
    protected TextPaint timePaint;
    protected RectF bounds;
    protected String title = "SSID";
    protected String time = "00:00 AM";
    protected Rect titleBounds;
    protected Rect timeBounds;
    protected Paint backgroundPaint;
    protected int titleColor = -13684945;
    protected int timeColor = -16777216;
    /**
     * These defaults are replaced in the constructor by dp-based values from the trace.
     */
    protected float topPadding = 12.0f;
    protected float horizontalPadding = 12.0f;
    protected float gap = 6.0f;
    protected TraceSegmentView item;
    private final String andOthersText;

    public TodayItemView(TodayTrace trace, Context context) {
        super(context);
        this.trace = trace;
        this.andOthersText = context.getString(R.string.and_others);
        this.titlePaint = new TextPaint(1);
        this.titlePaint.setColor(this.titleColor);
        this.titlePaint.setTextAlign(Paint.Align.LEFT);
        this.titlePaint.setTextSize(trace.labelSize);
        // Custom typeface loading is skipped in the layout editor's preview.
        if (!isInEditMode()) {
            Typeface typeface = AppleTypefaceLoader.loadTypefaceForStyle(context, 0, 2, 0);
            this.titlePaint.setTypeface(typeface);
        }
        this.timePaint = new TextPaint(1);
        this.timePaint.setColor(-13421773);
        this.timePaint.setTextAlign(Paint.Align.LEFT);
        this.timePaint.setTextSize(trace.labelSize);
        if (!isInEditMode()) {
            Typeface typeface = AppleTypefaceLoader.loadTypefaceForStyle(context, 0, 1, 0);
            this.timePaint.setTypeface(typeface);
        }
        this.bounds = new RectF();
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setColor(603914240);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.titleBounds = new Rect();
        // Measuring the placeholder text gives the label a usable size before the first bind.
        this.titlePaint.getTextBounds(this.title, 0, this.title.length(), this.titleBounds);
        this.timeBounds = new Rect();
        this.timePaint.getTextBounds(this.time, 0, this.time.length(), this.timeBounds);
        this.gap = (float) trace.dpToPx(4);
        this.horizontalPadding = (float) trace.dpToPx(3);
        this.topPadding = (float) trace.dpToPx(6);
    }

    public void bind(TraceSegmentView item) {
        this.item = item;
        if (item.multiNetwork) {
            setTitle(item.networkName + this.andOthersText);
        } else {
            setTitle(item.networkName);
        }

        // Labels with an ANS record draw their title in timeColor instead of titleColor.
        if (this.item.hasAnsRecord) {
            titlePaint.setColor(timeColor);
        } else {
            titlePaint.setColor(titleColor);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.startTime);

        // HOUR runs 0 to 11, so 0 is shown as 12; 00:05 becomes "12:05" and 13:07 becomes "01:07",
        // followed by the locale's AM/PM name.
        int hour = cal.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }

        // Minimum of two integer digits pads single digits, so 7 is formatted as "07".
        DecimalFormat format = new DecimalFormat();
        format.setMinimumIntegerDigits(2);

        setTime(format.format(hour)
                + ":" + format.format(cal.get(Calendar.MINUTE)) + " "
                + cal.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault()));

        // Only 1 and 2 days ago get a prefix; other values keep just the clock time.
        if (item.daysAgo == 1) {
            setTime(trace.getResources().getString(R.string.yesterday) + " " + time);
        } else if (item.daysAgo == 2) {
            setTime(trace.getResources().getString(R.string.the_day_before_yesterday) + " " + time);
        }
    }

    public final int getContentWidth() {
        // Widest line plus padding on both sides; a title 80 pixels wide, a time 50 pixels wide
        // and padding 3 give 86.
        return Math.max(this.titleBounds.width(), this.timeBounds.width()) + (((int) this.horizontalPadding) * 2);
    }

    public final int getContentHeight() {
        // Both text heights, padding above and below, and one gap between the lines.
        return (this.titleBounds.height() + this.timeBounds.height()) + (((int) this.topPadding) * 2) + ((int) this.gap);
    }

    protected void onDraw(Canvas canvas) {
        // Title baseline sits half a gap above the vertical centre, and the time baseline sits
        // half a gap plus the time's height below it.
        canvas.drawText(this.title, this.bounds.left + this.horizontalPadding, this.bounds.centerY() - (this.gap / 2.0f), this.titlePaint);
        canvas.drawText(this.time, this.bounds.left + this.horizontalPadding, (this.bounds.centerY() + (this.gap / 2.0f)) + ((float) this.timeBounds.height()), this.timePaint);
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.bounds = new RectF(0.0f, 0.0f, (float) w, (float) h);
    }

    public final void layoutAt(float l, float t, float r, float b) {
        // Float edges are truncated to whole pixels before layout.
        super.layout((int) l, (int) t, (int) r, (int) b);
    }

    public final void setTitle(String value) {
        // Null becomes a fixed fallback string, so measuring never sees null.
        if (value == null) {
            this.title = "알수없음";
        } else {
            this.title = value;
        }
        // Re-measuring here keeps getContentWidth and getContentHeight in step with the new title.
        this.titlePaint.getTextBounds(this.title, 0, this.title.length(), this.titleBounds);
    }

    public final void setTime(String value) {
        // Unlike setTitle, the value must be non-null because its length is read right away.
        this.time = value;
        this.timePaint.getTextBounds(this.time, 0, this.time.length(), this.timeBounds);
    }

    public final float getHorizontalPadding() {
        return this.horizontalPadding;
    }
}
