/*
 * A ViewGroup that turns several series of byte counts into a stacked area ("mountain") chart. It
 * hosts three child views that receive this chart as a constructor argument. updatePaths adds up
 * each point across all series to produce MB/GB total labels and a vertical scale. It then builds
 * one closed Path per series, each stacked on the cumulative heights of the series before it.
 * onMeasure derives the total height from the plot area plus the axis-label row and the legend.
 * onSizeChanged positions the children by hand and rebuilds the paths, because the x positions
 * depend on the width.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MountainChart extends ViewGroup {

    private final String logTag = "MountainChart@" + Integer.toHexString(this.hashCode());

    /**
     * Added in order by addSeries; legendLayouts holds one legend text layout per series at the
     * same index.
     */
    List<MountainSeries> series = new ArrayList<MountainSeries>();
    /**
     * One closed outline per series in series order, rebuilt from scratch by each updatePaths
     * call.
     */
    List<Path> paths;
    boolean showLegend = true;
    boolean showAxisLabels = true;
    /**
     * Screen coordinates of each point, overwritten for every series, so after updatePaths they
     * hold the points of the last series (the top of the stack).
     */
    float[] xPositions;
    float[] yPositions;
    String[] seriesNames;
    /**
     * One total label per point, for example "2MB" or "1.5GB", filled by updatePaths.
     */
    String[] sizeLabels;

    private MountainChartView xAxisView;
    private MountainAxisView labelRowView;
    private MountainLegendView legendView;

    TextPaint footerPaint;
    RectF swatchRect;
    float swatchSize = 10;
    private Paint gridPaint;
    TextPaint valueLabelPaint;
    TextPaint axisLabelPaint;
    TextPaint legendTextPaint;
    RectF spareRect;
    TextPaint titlePaint;
    Paint linePaint;

    /* Heights */
    private float chartHeight;
    /**
     * Space added below the chartHeight scale inside the plot area; the tallest stack reaches
     * chartHeight pixels above the plot bottom.
     */
    private float extraHeight = 50;
    private float axisLabelHeight = 0;
    private float legendHeight = 0;

    /* Padding */
    public float rowSpacing = 2;
    private float legendMargin;
    float legendGap;

    private int pointCount;

    private RectF plotBounds;

    /* Text heights [in pixels] */
    int titleHeight;
    int labelTextHeight = 10;
    float axisTextHeight;

    ArrayList<Layout> legendLayouts = new ArrayList<Layout>();
    /**
     * Largest per-point total across all series, in raw units, which sets the vertical scale.
     */
    double maxTotal = 0;

    public MountainChart(Context context) {
        this(context, null);
    }

    public MountainChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        int labelColor = 0xff000000;
        float titleSize = 0;
        float labelTextSize = 0;
        int labelTextColor = 0xff000000;
        int labelValuesColor = 0xff000000;
        float valuesTextSize = 0;

        // Each value falls back to its local default when the attribute is missing. A text size of
        // 0 means the paint's own default size is kept.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.AU2Chart, 0, 0);

        try {
            labelColor =
                    a.getColor(13, labelColor);
            titleSize =
                    a.getDimension(14, titleSize);
            this.pointCount = a.getInt(17, 3);
            this.chartHeight = a.getDimension(0, 100);
            labelTextSize =
                    a.getDimension(22, labelTextSize);
            labelTextColor = a.getColor(23, labelTextColor);
            valuesTextSize =
                    a.getDimension(24, valuesTextSize);
            labelValuesColor = a.getColor(25, labelValuesColor);
            this.extraHeight = a.getDimension(16, 100);

            this.valueLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.valueLabelPaint.setColor(labelValuesColor);
            this.valueLabelPaint.setTextAlign(Paint.Align.CENTER);
            this.valueLabelPaint.setShadowLayer(2, 0, 0, Color.WHITE);
            if (valuesTextSize == 0) {
                valuesTextSize = this.valueLabelPaint.getTextSize();
            } else {
                this.valueLabelPaint.setTextSize(valuesTextSize);
            }

            this.axisLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.axisLabelPaint.setColor(labelTextColor);
            this.axisLabelPaint.setTextAlign(Paint.Align.LEFT);
            if (labelTextSize == 0) {
                labelTextSize = this.axisLabelPaint.getTextSize();
            } else {
                this.axisLabelPaint.setTextSize(labelTextSize);
            }
            // Text heights are measured by laying out a single character with each paint;
            // onMeasure uses them to size the label row and the legend.
            Layout tempLayout = buildLayout("A", this.axisLabelPaint);
            labelTextHeight = tempLayout.getHeight();

            // Series legend text
            this.legendTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.legendTextPaint.setColor(labelColor);
            this.legendTextPaint.setTextAlign(Paint.Align.LEFT);
            this.legendTextPaint.setTextSize(dpToPx(12));

            this.spareRect = new RectF();

            this.legendGap = dpToPx(14);

            tempLayout = buildLayout("A", this.axisLabelPaint);
            this.axisTextHeight = tempLayout.getHeight();
            this.legendMargin = dpToPx(10);

            this.titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.titlePaint.setColor(labelColor);
            this.titlePaint.setTextAlign(Paint.Align.CENTER);
            if (titleSize == 0) {
                titleSize = this.titlePaint.getTextSize();
            } else {
                this.titlePaint.setTextSize(titleSize);
            }

            tempLayout = buildLayout("T", this.titlePaint);
            this.titleHeight = tempLayout.getHeight();

            this.footerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.footerPaint.setColor(Color.GRAY);
            this.footerPaint.setTextAlign(Paint.Align.CENTER);
            this.footerPaint.setTextSize(dpToPx(12));

            // We set bounds later
            this.plotBounds = new RectF(0, 0, 100, 100);

            this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.gridPaint.setColor(0xff333333);
            this.gridPaint.setStyle(Paint.Style.STROKE);
            this.gridPaint.setStrokeWidth(2);

            this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.linePaint.setColor(Color.WHITE);
            this.linePaint.setStyle(Paint.Style.STROKE);

            this.paths = new ArrayList();

            // The scale height is capped at 100 px whatever the attribute asks for.
            this.chartHeight = Math.min(this.chartHeight, 100);

            // Add all the active views
            this.xAxisView = new MountainChartView(this, this.getContext());
            this.addView(this.xAxisView);

            this.labelRowView = new MountainAxisView(this, this.getContext());
            this.addView(this.labelRowView);

            // Build and add the legend
            this.swatchSize = dpToPx(10);
            this.swatchRect = new RectF(0, 0, this.swatchSize, this.swatchSize);

            this.rowSpacing = dpToPx(5);

            this.legendView = new MountainLegendView(this, this.getContext());
            this.addView(this.legendView);

            // Edit-mode preview data
            if (this.isInEditMode()) {

                long[] data = {
                        100, 200, 100
                };
                long[] data2 = {
                        100, 200, 600
                };

                this.addSeries("3G/4G", data, 0xff46aefc);
                this.addSeries("Wi-Fi", data2, 0xff22ac38);
                this.seriesNames = new String[]{
                        "8", "9", "10"
                };
                this.pointCount = this.seriesNames.length;
                this.invalidate();
            }
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", this.logTag, e);
        } finally {
            a.recycle();
        }
    }

    private float dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Wraps the values in a series, adds its legend layout, and rebuilds every path, so each
     * addition costs a full recompute. Returns the new series' index, or 0 if anything throws.
     */
    private int addSeries(String label, long[] values, int color) {
        int idx = 0;
        try {
            MountainSeries s = new MountainSeries(this);

            s.label = label;
            s.setValues(values);
            s.setColor(color);
            this.series.add(s);
            Layout layout = buildLayout(label, this.legendTextPaint);
            this.legendLayouts.add(layout);
            this.updatePaths();
            idx = this.series.size() - 1;
        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(this.logTag, e);
            Logger.logErrorTrace("PROJX", this.logTag, e);
        }

        return idx;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is the larger of the padding-plus-minimum width and the spec size.
        int w = Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));

        this.plotBounds.left = getPaddingLeft();
        this.plotBounds.right = w - getPaddingRight();

        this.plotBounds.top = getPaddingTop();
        this.plotBounds.bottom = this.plotBounds.top + this.chartHeight + this.extraHeight;

        if (this.showAxisLabels) {
            this.axisLabelHeight = this.titleHeight + dpToPx(2);
        }

        if (this.showLegend) {
            // Legend height is one row per series, each row being rowSpacing plus the taller of
            // text and swatch, plus the margin and a final gap. At density 1 with two series, 14
            // px text and a 10 px swatch, that is (5 + 14) * 2 + 10 + max(14, 14) = 62.
            this.legendHeight = (this.rowSpacing + (float) Math.max(this.labelTextHeight, this.swatchRect.height())) * this.series.size();
            this.legendHeight += this.legendMargin + Math.max(this.legendGap, this.axisTextHeight);
        }

        // Total height stacks padding, the plot area (chartHeight + extraHeight), the axis-label
        // row and the legend, ignoring the height spec.
        int h = (int) (getPaddingTop() + getPaddingBottom() + this.plotBounds.height() + this.axisLabelHeight + this.legendHeight);
        setMeasuredDimension(w, h);
    }

    private static Layout buildLayout(CharSequence text, TextPaint paint) {
        // A single-line layout exactly as wide as the text, used both to measure heights and as
        // legend text.
        return new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float renderWidth = w - (getPaddingLeft() + getPaddingRight());
        float renderHeight = this.chartHeight + this.extraHeight;

        this.plotBounds = new RectF(0, 0, renderWidth, renderHeight);
        this.plotBounds.offsetTo(getPaddingLeft(), getPaddingTop());

        // The chart child fills the plot area, the label row sits directly below it, and the
        // legend goes below the label row, or below the plot when axis labels are off.
        this.xAxisView.layout((int) this.plotBounds.left, (int) this.plotBounds.top, (int) this.plotBounds.right, (int) this.plotBounds.bottom);
        this.labelRowView.layout((int) this.plotBounds.left, (int) this.plotBounds.bottom, (int) this.plotBounds.right, (int) this.plotBounds.bottom + (int) this.axisLabelHeight);

        if (this.showAxisLabels) {
            this.legendView.layout((int) this.plotBounds.left, this.labelRowView.getBottom(), (int) this.plotBounds.right, this.labelRowView.getBottom() + (int) this.legendHeight);
        } else {
            this.legendView.layout((int) this.plotBounds.left, (int) this.plotBounds.bottom, (int) this.plotBounds.right, (int) this.plotBounds.bottom + (int) this.legendHeight);

        }

        // Paths use plotBounds width and height, so they must be rebuilt after every size change.
        this.updatePaths();
    }

    private void updatePaths() {

        try {
            long max = 0;

            int i;

            // An English locale forces '.' as the decimal separator, so the formatted text can be
            // parsed back by Float.valueOf.
            DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
            numberFormat.applyPattern("#.#");

            this.maxTotal = Long.MIN_VALUE;
            this.sizeLabels = new String[this.pointCount];
            double sum = 0;

            // For each point, max adds up the raw values and sum adds up each value converted to
            // MB and rounded to one decimal. For example, 1572864 and 524288 give 1.5 + 0.5 = 2,
            // shown as "2MB". A sum of 1536 is shown as "1.5GB".
            for (int n = 0; n < this.pointCount; n++) {
                max = 0;
                sum = 0;

                for (i = 0; i < this.series.size(); i++) {
                    if (this.series.get(i) != null) {
                        max += ((MountainSeries) this.series.get(i)).getValue(n);
                        sum += Float.valueOf(numberFormat.format(((MountainSeries) this.series.get(i)).getValue(n) / 1048576.0));
                    }
                }

                if (sum >= 1024) {
                    this.sizeLabels[n] = numberFormat.format(sum / 1024) + "GB";
                } else {
                    this.sizeLabels[n] = numberFormat.format(sum) + "MB";
                }
                this.maxTotal = Math.max(this.maxTotal, max);
            }

            // Maps the largest total to chartHeight pixels. With the preview data the totals are
            // 200, 400 and 700, so the scale is 100 / 700 (about 0.143).
            double scale = this.maxTotal > 0 ? this.chartHeight / this.maxTotal : 0;

            this.paths.clear();

            // Points span the middle 70% of the width, starting at 15%. With width 400 and three
            // points, x is 60, 200 and 340.
            float baseOffsetX = (float) (this.plotBounds.width() * 0.15);
            float prevPointX = (float) (this.plotBounds.width() * 0.7 / (this.pointCount - 1));

            // Running stack heights: index 0 is the left edge, 1 to pointCount are the data
            // points, and the last index is the right edge. The first series zeroes each slot
            // before adding to it.
            float[] floorVals = new float[this.pointCount + 2];

            this.xPositions = new float[this.pointCount];
            this.yPositions = new float[this.pointCount];

            for (i = 0; i < this.series.size(); i++) {
                MountainSeries el = (MountainSeries) this.series.get(i);
                Path p = new Path();
                float grimeLvl;

                if (i == 0) {
                    floorVals[0] = 0;
                }

                // The left edge copies the first value, shifted by a random amount in about -5..5
                // px when that value is nonzero.
                if (el.getValue(0) != 0) {
                    grimeLvl = (float) (el.getValue(0) * scale + Math.random() * 10.0 - 5.0) + floorVals[0];
                } else {
                    grimeLvl = (float) (el.getValue(0) * scale) + floorVals[0];
                }

                floorVals[0] = grimeLvl;
                p.moveTo(0, this.plotBounds.height() - grimeLvl);

                float lastValue = 0;
                for (int j = 0; j < this.pointCount; j++) {

                    if (i == 0) {
                        floorVals[j + 1] = 0;
                    }

                    float x = baseOffsetX + j * prevPointX;

                    // Points past a series' own array add nothing, so that series lies flat on the
                    // one below it.
                    if (j < el.values.length) {
                        grimeLvl = (float) (el.getValue(j) * scale + floorVals[j + 1]);
                    } else {
                        grimeLvl = floorVals[j + 1];
                    }
                    floorVals[j + 1] = grimeLvl;
                    this.xPositions[j] = x;
                    // Levels count up from the plot bottom, so y is flipped against the plot
                    // height. For the preview's second series at the last point, the level is 14.3
                    // + 85.7 = 100, which is the full chartHeight.
                    this.yPositions[j] = this.plotBounds.height() - grimeLvl;
                    p.lineTo(x, this.plotBounds.height() - grimeLvl);
                    lastValue = el.getValue(j);
                }

                if (i == 0) {
                    floorVals[this.pointCount + 1] = 0;
                }
                // A nonzero last value places the right edge at the last stacked level with the
                // same random shift. Otherwise the right edge keeps the level from the series
                // below, or 0.
                if (lastValue != 0) {
                    floorVals[this.pointCount + 1] =
                            (float) (grimeLvl + Math.random() * 10.0 - 5.0);
                }
                // Closes the outline down to the plot bottom at both ends, so each path is a
                // filled shape from its top line to the bottom rather than a band.
                p.lineTo(this.plotBounds.width(), this.plotBounds.height() - floorVals[this.pointCount + 1]);
                p.lineTo(this.plotBounds.width(), this.plotBounds.height());
                p.lineTo(0, this.plotBounds.height());
                this.paths.add(p);
            }
        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(this.logTag, e);
            Logger.logErrorTrace("PROJX", this.logTag, e);
        }

        this.invalidate();
    }
}
