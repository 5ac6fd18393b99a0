/*
 * Lays out and animates a vertical timeline of Wi-Fi event records around a centered bar.
 * setEventList puts the records in order and hands them to a TimelineBuilder thread. Once the
 * parsed views are added, onViewsAdded marks the data ready and calls reset, which places each
 * segment dot on the bar with a wifi label to its right and a time label to its left.
 * startAnimation then runs a ValueAnimator from 0 to the content height and passes each value to
 * its listeners. wifiItems, wifiLabels and timeLabels are parallel lists read by the same index,
 * and showDaily picks both the bar offset and which segments are placed.
 */
package com.lanverio.cleanwifi.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.cleanwifi.ui.TodayHistoryPopup;
import com.lanverio.mao.agent.autonetwork.WifiEvent;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class TodayTrace extends ViewGroup {
    private final String TAG;
    TodayHistoryPopup dataSource;
    ArrayList wifiItems;
    ArrayList wifiLabels;
    ArrayList timeLabels;
    ArrayList events;
    TraceListener listener;
    ConnectionLineView headerView;
    IconOverlayView footerView;
    TraceBarView graphView;
    /**
     * Bar offsets for daily and non-daily mode; layoutContent picks one of them by showDaily.
     */
    float startY;
    float endY;
    boolean showDaily;
    RectF bounds;
    boolean dataReady;
    float topMargin;
    float barWidth;
    float spacing;
    float labelSize;
    long dayStart;
    ValueAnimator animator;
    Float animatedValue;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private OnClickListener clickListener;
    int screenHeight;
    private int contentHeight;
    /**
     * Display height minus the title margin and the status bar; it is the minimum content height
     * and the baseline for the animation's duration.
     */
    float available;
    boolean detached;
    static float lineWidth;
    static float dotRadius;
    private TimelineBuilder parsingThread;
    boolean parsing;

    public TodayTrace(Context context) {
        this(context, (AttributeSet)null, 0);
    }

    public TodayTrace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodayTrace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.TAG = "TodayTrace@";
        this.showDaily = true;
        this.dataReady = false;
        this.animatedValue = Float.valueOf(0.0F);
        this.detached = false;
        this.parsing = false;
        this.animatorListener = new LineAnimatorListener(this);
        this.updateListener = new ItemRevealUpdateListener(this);
        this.clickListener = new ItemClickListener(this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.Today, 0, 0);

        // Used only as the graph's stroke width below.
        float lineWidth;
        try{
            lineWidth = a.getDimension(0, 10.0F);
            this.topMargin = a.getDimension(1, 50.0F);
            this.barWidth = a.getDimension(2, 20.0F);
            this.spacing = a.getDimension(3, 2.0F);
            this.labelSize = a.getDimension(4, 12.0F);
        } finally {
            a.recycle();
        }

        // A spare item view is built only to read one item's content height.
        TodayItemView sizeChecker = new TodayItemView(this, context);
        this.screenHeight = sizeChecker.getContentHeight();
        Calendar date = Calendar.getInstance();
        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. Milliseconds are not zeroed, so
        // dayStart can be up to 999 ms past midnight.
        date.set(11, 0);
        date.set(12, 0);
        date.set(13, 0);
        this.dayStart = date.getTimeInMillis();
        float titleBarHeight = this.getResources().getDimension(R.dimen.today_first_margin_top);
        int statusBarHeight = 0;
        int outerHeight = context.getResources().getDisplayMetrics().heightPixels;
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and the status
        // bar height then stays 0.
        int height = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(height > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(height);
        }

        // For example, a 1920 px display with a 150 px title margin and a 75 px status bar leaves
        // 1695 px.
        this.available = (float)outerHeight - titleBarHeight - (float)statusBarHeight;
        this.wifiItems = new ArrayList();
        this.wifiLabels = new ArrayList();
        this.events = new ArrayList();
        this.timeLabels = new ArrayList();
        this.headerView = new ConnectionLineView(this, context);
        this.addView(this.headerView);
        this.footerView = new IconOverlayView(this, context);
        this.addView(this.footerView);
        this.graphView = new TraceBarView(this, context);
        this.graphView.setStrokeWidth(lineWidth);
        this.addView(this.graphView);
        // In the layout editor three sample records go through setEventList so the preview has
        // data; roll moves the day without carrying into the month.
        if(this.isInEditMode()) {
            Calendar sc = Calendar.getInstance();
            sc.roll(5, -1);
            sc.set(11, 20);
            long sc1 = sc.getTimeInMillis();
            sc = Calendar.getInstance();
            sc.roll(5, 1);
            sc.set(11, 7);
            long ec = sc.getTimeInMillis();
            EventRecord meA = new EventRecord(ec, 1L, "bssid11", "ssid1", sc1, 1000, 1500, "level", WifiEvent.disconnectedByAns.name(), ec);
            this.events.add(meA);
            sc.set(11, 9);
            ec = sc.getTimeInMillis();
            sc.set(11, 12);
            meA = new EventRecord(sc.getTimeInMillis(), 2L, "bssid11", "ssid1", ec, 1000, 1500, "level", WifiEvent.disconnected.name(), sc.getTimeInMillis());
            this.events.add(meA);
            sc.set(11, 14);
            ec = sc.getTimeInMillis();
            sc.set(11, 18);
            meA = new EventRecord(sc.getTimeInMillis(), 3L, "bssid21", "ssid2", ec, 1000, 1500, "level", WifiEvent.screenoff.name(), 0L);
            this.events.add(meA);
            this.setEventList(this.events);
        }

    }

    public final void setListener(TraceListener listener) {
        this.listener = listener;
    }

    float dpToPx(int dp) {
        // Unit 1 is COMPLEX_UNIT_DIP, so 60 dp on a 3x density screen gives 180 px.
        return TypedValue.applyDimension(1, (float)dp, this.getResources().getDisplayMetrics());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int widthMin = this.getPaddingLeft() + this.getPaddingRight() + this.getSuggestedMinimumWidth();
        int width = 0;
        // layoutContent runs first so contentHeight matches the current mode; the measured height
        // ignores the height spec.
        this.layoutContent();
        switch(modeW) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the width is only padding plus the suggested minimum, not the
                // offered size.
                width = widthMin;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = widthMeasureSpec;
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        Logger.logInfo("PROJX", "TodayTrace@", "onMeasure " + width + "x" + this.contentHeight);
        this.setMeasuredDimension(width, this.contentHeight);
    }

    /**
     * Header and footer get their rects in onSizeChanged, and the bar, dots and labels are placed
     * in reset.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float viewPaddingW = (float)(this.getPaddingLeft() + this.getPaddingRight());
        float viewPaddingH = (float)(this.getPaddingTop() + this.getPaddingBottom());
        this.bounds = new RectF(0.0F, 0.0F, (float)w - viewPaddingW, (float)h - viewPaddingH);
        this.bounds.offsetTo((float)this.getPaddingLeft(), (float)this.getPaddingTop());
        // Header and footer both cover the whole padded area.
        this.headerView.layout((int)this.bounds.left, (int)this.bounds.top, (int)this.bounds.right, (int)this.bounds.bottom);
        this.footerView.layout((int)this.bounds.left, (int)this.bounds.top, (int)this.bounds.right, (int)this.bounds.bottom);
    }

    protected void onAttachedToWindow() {
        this.detached = false;
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        // Cancelling the animator and removing its listeners stops it from calling back into this
        // view after it leaves the window.
        this.detached = true;
        if(this.animator != null) {
            this.animator.cancel();
            this.animator.removeAllListeners();
        }

        super.onDetachedFromWindow();
    }

    void layoutContent() {
        if(this.showDaily) {
            this.graphView.setYOffset(this.startY);
        } else {
            this.graphView.setYOffset(this.endY);
        }

        // Content height is the padding plus the larger of the bar's extent (offset + radius + bar
        // width) and the available height. For example, offset 2000, radius 10 and bar width 20
        // with 1695 available give 2030 before padding.
        this.contentHeight = (int)((float)this.getPaddingBottom() + (float)this.getPaddingTop() + Math.max(this.graphView.getYOffset() + this.graphView.getRadius() + this.graphView.getBarWidth(), this.available));
    }

    public final void reset() {
        // The running animation is stopped first so no update arrives while the views are reset.
        if(this.animator != null) {
            this.animator.cancel();
            this.animator.removeAllListeners();
        }

        Logger.logDebug("PROJX", "TodayTrace@", "reset");
        Iterator segW = this.wifiItems.iterator();

        TraceSegmentView wifiItem;
        while(segW.hasNext()) {
            wifiItem = (TraceSegmentView)segW.next();
            // 4 is View.INVISIBLE; each segment is hidden at half scale and then detached from
            // this group.
            wifiItem.setVisibility(4);
            wifiItem.setScaleX(0.5F);
            wifiItem.setScaleY(0.5F);
            this.removeView(wifiItem);
        }

        segW = this.wifiLabels.iterator();

        TodayItemView wifiLabel;
        while(segW.hasNext()) {
            wifiLabel = (TodayItemView)segW.next();
            wifiLabel.setVisibility(4);
            wifiLabel.setAlpha(0.0F);
            this.removeView(wifiLabel);
        }

        segW = this.timeLabels.iterator();

        while(segW.hasNext()) {
            wifiLabel = (TodayItemView)segW.next();
            wifiLabel.setVisibility(4);
            wifiLabel.setAlpha(0.0F);
            this.removeView(wifiLabel);
        }

        this.layoutContent();
        // The bar is centered horizontally, one stroke width wide, and runs contentHeight down
        // from the top of bounds; bounds must already be set, which is why onViewsAdded checks it.
        this.graphView.setLayoutRect(this.bounds.centerX() - this.graphView.getStrokeWidth() * 0.5F, this.bounds.top, this.bounds.centerX() + this.graphView.getStrokeWidth() * 0.5F, this.bounds.top + (float)this.contentHeight);
        this.animatedValue = Float.valueOf(0.0F);
        this.graphView.invalidate();
        this.headerView.clearLines();
        this.footerView.clearItems();
        // Items are placed only after onViewsAdded has set dataReady, so a reset during parsing
        // leaves them out.
        if(this.dataReady) {
            // Labels sit this far from the center line: 60 dp or a tenth of the width, whichever
            // is smaller; on a 1080 px wide view at 3x density that is min(180, 108) = 108 px.
            float segW1 = Math.min(this.dpToPx(60), this.bounds.width() * 0.1F);
            int count = this.wifiItems.size();

            for(int i = 0; i < count; ++i) {
                TraceSegmentView segment = (TraceSegmentView)this.wifiItems.get(i);
                // In daily mode, segments whose isEndAfterNow is false are skipped; in the other
                // mode, segments with daysAgo 0 are skipped. Skipped items stay removed and are
                // not positioned.
                if(this.showDaily && !segment.isEndAfterNow() || !this.showDaily && segment.daysAgo == 0) {
                    continue;
                }

                float yos;
                // Outside daily mode a positive pinnedX is used as the vertical center yos instead
                // of x.
                if(!this.showDaily && segment.pinnedX > 0.0F) {
                    yos = segment.pinnedX;
                } else {
                    yos = segment.x;
                }

                // The dot is a square of dotSize centered on the bar at yos, extended right and
                // down by getRingOffset.
                segment.setLayoutRect(this.bounds.centerX() - segment.dotSize * 0.5F, yos - segment.dotSize * 0.5F, this.bounds.centerX() + segment.dotSize * 0.5F + segment.getRingOffset(), yos + segment.dotSize * 0.5F + segment.getRingOffset());
                TodayItemView timeLabelWidth = (TodayItemView)this.wifiLabels.get(i);
                // The wifi label starts segW1 to the right of center and is centered on yos;
                // integer halving of the content height drops one pixel when the height is odd.
                timeLabelWidth.layoutAt(this.bounds.centerX() + segW1, yos - (float)(timeLabelWidth.getContentHeight() / 2), this.bounds.centerX() + segW1 + (float)timeLabelWidth.getContentWidth(), yos + (float)(timeLabelWidth.getContentHeight() / 2));
                TodayItemView timeLabel = (TodayItemView)this.timeLabels.get(i);
                float start = this.bounds.centerX() - segW1 - (float)timeLabel.getContentWidth();
                float dotRad = segment.segmentWidth / 2.0F;
                // The time label ends segW1 to the left of center, its right edge widened by the
                // horizontal padding, and sits half a segment width below the dot's center.
                timeLabel.layoutAt(start, yos - (float)(timeLabel.getContentHeight() / 2) + dotRad, start + (float)timeLabel.getContentWidth() + (float)timeLabel.getHorizontalPadding(), yos + (float)(timeLabel.getContentHeight() / 2) + dotRad);
            }

        }
    }

    public final void startAnimation(boolean dailies) {
        Logger.logDebug("PROJX", "TodayTrace@", "startAnimationWith1 " + dailies);
        // showDaily is set before reset so that reset and layoutContent use the new mode.
        this.showDaily = dailies;
        this.reset();
        this.invalidate();
        Logger.logDebug("PROJX", "TodayTrace@", "startAnimationWith2");
        float toY;
        if(this.showDaily) {
            // The animation runs to the content height, or to the bar's extent from the chosen
            // offset if that is larger.
            toY = Math.max((float)this.contentHeight, this.startY + this.graphView.getRadius() + this.graphView.getBarWidth());
        } else {
            toY = Math.max((float)this.contentHeight, this.endY + this.graphView.getRadius() + this.graphView.getBarWidth());
        }

        // With a positive available height the scale is at least 1, so the duration runs from 2 s
        // up to the 3 s cap; for example, toY at 1.25 times the available height gives 2500 ms.
        float available = Math.max(this.available, toY);
        float scale = available / this.available;
        float duration = Math.max(1000.0F, 2000.0F * scale);
        int dur = Math.min((int)duration, 3000);
        this.animatedValue = Float.valueOf(0.0F);
        // Any earlier animator is stopped and its listeners are removed before it is replaced.
        if(this.animator != null) {
            this.animator.cancel();
            this.animator.removeAllListeners();
        }

        this.animator = ValueAnimator.ofFloat(new float[]{0.0F, toY});
        this.animator.addUpdateListener(this.updateListener);
        this.animator.addListener(this.animatorListener);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.setDuration((long)dur);
        // The runnable is posted to the view's message queue, so it runs after this call returns.
        this.post(new StartAnimationRunnable(this));
    }

    public final void setEventList(ArrayList eventList) {
        if(eventList == null) {
            // A null list is reported through the listener, so setListener must have been called
            // first.
            this.listener.onMessage("eventList == null");
        } else {
            // While a parse is running, a new list is dropped rather than queued; onViewsAdded
            // clears parsing again.
            if(!this.parsing) {
                this.parsing = true;
                this.events = new ArrayList();
                // Only the first two records are compared. If the first is later, the whole list
                // is copied in reverse; otherwise the caller's list is kept by reference. For
                // example, times 30, 20, 10 become 10, 20, 30.
                if(eventList.size() > 1 && ((EventRecord)eventList.get(0)).eventTime > ((EventRecord)eventList.get(1)).eventTime) {
                    for(int i = eventList.size() - 1; i >= 0; --i) {
                        this.events.add(eventList.get(i));
                    }
                } else {
                    this.events = eventList;
                }

                Logger.logInfo("PROJX", "TodayTrace@", "parsingData ================== > ");
                // dataReady stays false until the builder's views arrive, so a reset in the
                // meantime places no items.
                this.dataReady = false;
                this.parsingThread = new TimelineBuilder(this, "ParsingThread");
                this.parsingThread.start();
            }

        }
    }

    /**
     * Runs on the UI thread once LayoutPostRunnable has added the parsed views: parsing ends, the
     * data counts as ready, wifi labels open the history popup on a click, and the items are laid
     * out for the current mode.
     */
    final void onViewsAdded() {
        Iterator i = this.wifiLabels.iterator();
        while(i.hasNext()) {
            ((TodayItemView)i.next()).setOnClickListener(this.clickListener);
        }

        this.parsing = false;
        this.dataReady = true;
        // bounds stays null until onSizeChanged has run, and reset reads it.
        if(this.bounds != null) {
            this.reset();
        }

        this.requestLayout();
    }

    public final boolean isDataReady() {
        return this.dataReady;
    }

    static {
        lineWidth = (float)3;
        dotRadius = (float)1;
    }
}
