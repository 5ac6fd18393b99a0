/*
 * Lays out a horizontal stacked bar chart: each StickEntry gets a rectangle whose width is its
 * share of the total across the chart bounds. A child StickChartView is placed over the padded
 * area and does the drawing from the bars' rectangles and the paints kept here. In single mode one
 * bar shows value against maxValue; otherwise the bars come from addBar and total is their sum.
 * layoutBars recomputes every rectangle on size changes and additions and then asks the child to
 * redraw.
 */
package com.lanverio.mao.ui2.views;

import static android.graphics.Paint.Style.FILL;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class StickChart extends ViewGroup{

    private final String tag = "StickChart@"+Integer.toHexString(hashCode());
    /**
     * Order in the list is left-to-right order on screen.
     */
    List <StickEntry> bars = new ArrayList<>();
    /**
     * Sum of bar values, or maxValue in single mode; each bar's width is value * width / total.
     */
    float total = 0.0f;

    private RectF bounds = new RectF();

    private boolean enabled = true;
    boolean labelsVisible = true;

    private float shadowRadius = 0f;
    private int textColor;
    private float textSize;

    private boolean single;
    private float maxValue;
    private float value;
    private String unit;

    private int barColor;

    Paint barPaint;
    Paint strokePaint;
    TextPaint labelPaint;
    TextPaint captionPaint;
    Paint fillPaint;
    private int fillColor, strokeColor;

    private StickChartView chartCanvas;

    /**
     * Fixed 30 dp, converted to pixels for the current display.
     */
    float captionOffset;

    /**
     * Height of one line of label text, measured in onMeasure and used for the minimum height.
     */
    int labelHeight;

    public StickChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public StickChart(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, defStyle,  0);
        try {
            enabled               = a.getBoolean(26, true);
            labelsVisible         = a.getBoolean(27, true);
            textColor             = a.getColor   (13, Color.BLACK);
            textSize              = a.getDimension(14, 20);
            shadowRadius          = a.getFloat   (15, 0);
            single                = a.getBoolean (2, false);
            maxValue              = a.getFloat   (3, 100);
            value                 = a.getFloat   (4, 50);

            barColor              = a.getColor   (6, Color.GREEN);
            unit                  = a.getString  (5);

            fillColor             = a.getColor   (8, Color.TRANSPARENT);
            strokeColor           = a.getColor   (9, Color.TRANSPARENT);
            }
        finally {
            a.recycle();
            }

        // Setup failures are logged, not thrown, so the view can still be inflated.
        try{
	        PieChart.enableSoftwareLayer(this);
	        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        fillPaint.setStyle(FILL);
	        fillPaint.setColor(fillColor);

	        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        strokePaint.setStyle(Style.STROKE);
	        strokePaint.setStrokeWidth(1);
	        strokePaint.setColor(strokeColor);

	        // A missing unit becomes an empty string, so the single bar's label is never null.
	        if (unit == null || unit.length() == 0){
		        unit = "";
	        }
	        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	        labelPaint.setColor(textColor);
	        labelPaint.setTextAlign(Align.CENTER);
	        if (shadowRadius > 0){
		        labelPaint.setShadowLayer(shadowRadius, 0, 0, 0x99000000);
	        }
	        labelPaint.setTextSize(textSize);

	        captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	        captionPaint.setColor(Color.GRAY);
	        captionPaint.setTextAlign(Align.CENTER);
	        captionPaint.setTextSize(textSize);

	        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        barPaint.setStyle(FILL);

	        // The drawing child is added before any layoutBars call, because layoutBars
	        // invalidates it.
	        chartCanvas = new StickChartView(this, getContext());
	        addView(chartCanvas);

	        captionOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        30,
		        getResources().getDisplayMetrics());


	        if (single){
		        StickEntry bar = new StickEntry(this);
		        bar.label = unit;
		        bar.color = barColor;
		        bar.value = value;
		        // Setting total to maxValue makes the single bar's width value / maxValue of the
		        // bounds.
		        total = maxValue;
		        bars.add(bar);
		        layoutBars();
	        }

	        if (isInEditMode()){
		        // Sample bars for layout previews, splitting the width 1:2.
		        addBar("50MB", 1f, 0xFF3FBA42);
		        addBar("100MB", 2f, 0xFF0A891F);
	        }
        }catch(Throwable err){
	        Logger.logErrorTrace("PROJX", tag, err);
        }
    }

    public final boolean isChartEnabled(){
        return enabled;
        }

    private int addBar(final String tag, final float value, final int color){
        int resultIndex = -1;
        if (single){
            // Single mode adds nothing and returns 1; otherwise the new bar's index is returned.
            resultIndex = 1;
            }
        else {
            StickEntry bar = new StickEntry(this);
            bar.label = tag;
            bar.color = color;
            bar.value = value;
            // layoutBars rebuilds total from all values outside single mode, so this running sum
            // is replaced there.
            total += value;
            bars.add(bar);
            layoutBars();
            resultIndex = bars.size()-1;
            }
        return resultIndex;
        }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b){
        }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        // Width takes at least the spec size, with padding and the minimum width as a floor.
        int w = Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
            MeasureSpec.getSize(widthMeasureSpec));

        // Laying out "A" once gives the height of a single line in labelPaint.
        StaticLayout l = new StaticLayout("A", labelPaint, (int)Math.ceil(Layout.getDesiredWidth("A", labelPaint)),
            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        labelHeight = l.getHeight();

        // When enabled, the minimum height leaves room for one label line inside the padding.
        int h = enabled ? getPaddingBottom() + getPaddingTop() + labelHeight : getPaddingBottom() + getPaddingTop();
        h = Math.max(h, MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(w, h);
        }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        float pl = getPaddingLeft() + getPaddingRight();
	    float pt = getPaddingTop() + getPaddingBottom();

        // Bounds fill the padded area, and the drawing child is laid out exactly over them.
        bounds = new RectF(0.0f, 0.0f, (float)w - pl, (float)h - pt);
        bounds.offsetTo(getPaddingLeft(), getPaddingTop());


        chartCanvas.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

        layoutBars();
        }

    private void layoutBars(){
        if (!single){
            total = 0;
            for (StickEntry sl : bars){
                total += sl.value;
                }
            }

        float a = 0;
        for (StickEntry sl : bars){
            // Rectangles are in the child's coordinates, starting at 0: with a 300 px width and
            // values 1 and 2, the bars span 0..100 and 100..300.
            float l = a + sl.value * bounds.width()/total;
            sl.bounds = new RectF(a, 0.0f, l, bounds.height());
            a = l;
            }
        chartCanvas.invalidate();
        }
    }
