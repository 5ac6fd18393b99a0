/*
 * Draws a pie or donut chart as a ViewGroup: the rotating pie is a PieRotationView child and the
 * centre content is a PieCenterView child, while this class holds the slice list, the rotation
 * angle and the selection. Slices come from XML attributes (single mode: one slice showing value
 * against maxValue) or from addSlice, and layoutSlices turns their percents into start and end
 * angles plus a SweepGradient each. Rotation changes flow through setPieRotation, whether from a
 * fling driven by the Scroller, from the ObjectAnimator bound to the "pieRotation" property, or
 * directly. Each change re-selects the slice under the current angle and rotates the pointer child
 * to match. On API 11 and later, animators drive the motion; below that, onDraw steps the Scroller
 * once per frame.
 */
package com.lanverio.mao.ui2.views;

import static android.graphics.Paint.Style.FILL;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends ViewGroup{
    /**
     * Placeholder target for the rotation animator; updateIndicator replaces it with the selected
     * slice's middle angle before each start.
     */
    private static final int PIE_ROTATION_CENTER = 0;
    private final String tag = "PieChart@" + Integer.toHexString(hashCode());
    private GestureDetector gestureDetector;
    Scroller scroller;
    ObjectAnimator rotationAnimator;
    ValueAnimator spinAnimator;
    /**
     * Angles are assigned in list order, so each slice starts where the previous one ended.
     */
    List <PieSlice> slices = new ArrayList<>();
    /**
     * Sum of all slice percents, or maxValue in single mode; angles are percent * 360 / total.
     */
    float total = 0.0f;
    RectF bounds = new RectF();

    /**
     * Set from the bounds width times innerRatio, so with innerRatio 0.5 and 180 px bounds it is
     * 90 px.
     */
    float radius;

    private boolean enabled = true;
    private boolean inverted = false;
    private ChartMarker selectListener = null;
    private int textColor = Color.BLACK;
    /**
     * Index into slices of the slice under the current rotation; selectAtAngle keeps it in step.
     */
    private int selectedIndex = 0;
    /**
     * Kept in 0..359 by setPieRotation; the attribute value is stored before normalising only in
     * the constructor.
     */
    private int pieRotation;


    private int offset;

    private float sliceGap = 2f;

    private boolean snapToSlice;

    float textSize;
    float innerRatio;
    int highlightColor;
    private boolean gesturesEnabled;

    /**
     * Holds at least two colours, since SweepGradient requires two or more.
     */
    private int[] gradientColors;
    Paint fillPaint;
    Paint strokePaint;
    TextPaint labelPaint;
    TextPaint captionPaint;
    Paint arcPaint;
    private int fillColor;
    private int strokeColor;

    private boolean labelVisible;

    /**
     * Child view that is laid out over the pie bounds and rotated to pieRotation.
     */
    PieRotationView pointer;
    private PieCenterView overlay;

    boolean single;
    private float maxValue;
    private float value;
    private String unit;

    /**
     * Length of the vector (dx, dy), signed by the direction it turns around the point (x, y).
     */
    static float signedScrollMagnitude(float dx, float dy, float x, float y){
        // The sign is that of the 2D cross product x*dy - y*dx: at (10, 0) a move of (0, 5) gives
        // +5 and a move of (0, -5) gives -5.
        return (float) Math.sqrt(dx * dx + dy * dy) * Math.signum(-y * dx + x * dy);
        }

    static void enableHardwareLayer(View v){
        if (!v.isInEditMode() && Build.VERSION.SDK_INT >= 11){
            v.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }

    static boolean isSpinning(PieChart chart){
        // && binds tighter than ||, so the animator is consulted only on API 11 and above, where
        // it exists.
        return !chart.scroller.isFinished() || Build.VERSION.SDK_INT >= 11 && chart.rotationAnimator.isRunning();
        }

    public PieChart(Context context){
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public PieChart(Context context, AttributeSet attrs){
        super(context, attrs);
        // The attributes are read by fixed index into the AU2Chart styleable, and each read
        // supplies the default used when the attribute is absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, 0,  0);
        try {
            enabled               = a.getBoolean(26, true);
            textColor             = a.getColor   (13, Color.BLACK);
            textSize              = a.getDimension(14, 0f);
            pieRotation           = a.getInt     (21, 0);
            snapToSlice           = a.getBoolean (1, false);
            innerRatio            = a.getFloat   (11, 0.5f);
            highlightColor        = a.getColor   (12, Color.WHITE);
            gesturesEnabled       = a.getBoolean (7, true);
            single                = a.getBoolean (2, false);
            maxValue              = a.getFloat   (3, 100);
            value                 = a.getFloat   (4, 50);
            unit                  = a.getString  (5);
            fillColor             = a.getColor   (8, Color.TRANSPARENT);
            strokeColor           = a.getColor   (9, Color.TRANSPARENT);
            sliceGap              = a.getDimension(10, 0f);
            labelVisible          = a.getBoolean (27, true);
            }
        finally {
            a.recycle();
            }

        // Screen sizes above LARGE (that is, XLARGE) double the label text size.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE){
            textSize *= 2f;
            }
        // Caps the donut hole so that some ring is still drawn, however large the XML value.
        innerRatio = Math.min(innerRatio, 0.9f);

        enableSoftwareLayer(this);

        gradientColors = new int[]{0xFFC6251D, 0xFFC6251D};

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(FILL);
        fillPaint.setColor(fillColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(strokeColor);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Align.CENTER);
        labelPaint.setShadowLayer(3, 0, 0, 0x99000000);
        // A size of zero means none was given, so the paint's default size is adopted and kept in
        // textSize for arcPaint below.
        if (textSize == 0){
            textSize = labelPaint.getTextSize();
            }
        else {
            labelPaint.setTextSize(textSize);
            }

        captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        captionPaint.setColor(Color.GRAY);
        captionPaint.setTextAlign(Align.CENTER);
        captionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12,
                getResources().getDisplayMetrics()));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(FILL);
        arcPaint.setTextSize(textSize);

        // The pointer must exist before anything calls setPieRotation or updateIndicator, because
        // both use it.
        pointer = new PieRotationView(this, getContext());
        addView(pointer);
        pointer.setRotationAngle(pieRotation);

        overlay = new PieCenterView(this, getContext());
        addView(overlay);

        if (Build.VERSION.SDK_INT >= 11){
            // ObjectAnimator drives the pie through setPieRotation and getPieRotation by name, so
            // renaming those methods breaks the snap animation.
            rotationAnimator = ObjectAnimator.ofInt(this, "pieRotation", PIE_ROTATION_CENTER);
            rotationAnimator.addListener(new PieAnimatorListener(this));
            }

        // Below API 11 the Scroller is the only motion source, and onDraw advances it.
        if (Build.VERSION.SDK_INT < 11){
            scroller = new Scroller(getContext());
            }
        else {
            scroller = new Scroller(getContext(), null, true);
            }
        if (Build.VERSION.SDK_INT >= 11){
            spinAnimator = ValueAnimator.ofFloat(0, 1);
            spinAnimator.addUpdateListener(new PieAnimatorUpdateListener(this));
            }

        // No detector is made in edit mode or when gestures are off, and onTouchEvent relies on
        // gesturesEnabled to avoid it.
        if (!isInEditMode() && gesturesEnabled){
            gestureDetector = new GestureDetector(getContext(), new PieGestureListener(this));
            gestureDetector.setIsLongpressEnabled(false);
            }

        // Must come after the animators are created, because layoutSlices calls updateIndicator,
        // which uses rotationAnimator; total = maxValue makes the slice's share value / maxValue.
        if (single){
            PieSlice slice = new PieSlice(this);
            slice.label = unit;
            slice.setColors(gradientColors);
            slice.percent = value;
            total = maxValue;
            slices.add(slice);
            layoutSlices();
            }

        // Sample data shown by layout previews; the two slices split the pie 1:2.
        if (isInEditMode()){
            addSlice("50MB", 1, new int[]{0xFFC6251D, 0xFFC6251D});
            addSlice("100MB", 2, new int[]{0xFF27BA39, 0xFF27BA39});
            }
        }

    public final boolean isChartEnabled(){
        return enabled;
        }

    public final int getPieRotation(){
        return pieRotation;
        }

    public final void setPieRotation(int rotation){
        // Maps any int into 0..359: -30 becomes (-30 + 360) % 360 = 330, and 725 becomes (5 + 360)
        // % 360 = 5.
        rotation = (rotation % 360 + 360) % 360;
        pieRotation = rotation;
        pointer.setRotationAngle(rotation);
        // Every rotation change re-runs the slice selection, so animated spins keep the selection
        // current.
        selectAtAngle();
        }

    public final void setGradientColors(final int[] colors){
        if (colors == null || colors.length <= 0){
            return;
            }
        // A single colour is doubled so that SweepGradient still receives two colours and draws a
        // solid slice.
        if (colors.length == 1){
            gradientColors = new int[]{colors[0], colors[0]};
            }
        else {
            gradientColors = colors;
            }

        if (single && slices.size() > 0){
            slices.get(0).setColors(gradientColors);
            }
        }


    private int addSlice(final String tag, final float percent, final int[] colors){
        int resultIndex;
        // Single mode adds nothing and returns 1; callers cannot use that result as an index of an
        // added slice.
        if (single){
            resultIndex = 1;
            }
        else {
            PieSlice sl = new PieSlice(this);
            sl.label = tag;
            sl.setColors(colors);
            sl.percent = percent;
            slices.add(sl);
            // The running total is updated before layoutSlices so the new slice's angle share is
            // correct; the result is the new slice's index.
            total += percent;
            layoutSlices();
            resultIndex = slices.size() - 1;
            }
        return resultIndex;
        }

    @Override
    @SuppressLint ("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event){
        boolean handled = false;
        if (gesturesEnabled){
            // A touch the detector does not consume that ends with ACTION_UP stops any fling and
            // still counts as handled.
            handled = gestureDetector.onTouchEvent(event);
            if (!handled && event.getAction() == MotionEvent.ACTION_UP){
                stopSpin();
                handled = true;
                }
            }
        return handled;
        }

    /**
     * Children are positioned in onSizeChanged instead, so nothing is done here.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom){
        }

    @Override
    protected void onDraw(final Canvas canvas){
        super.onDraw(canvas);
        // Without animators, each frame advances the fling one step and requests another frame
        // until the Scroller finishes.
        if (Build.VERSION.SDK_INT < 11){
            stepScroll();
            if (!scroller.isFinished()){
                postInvalidate();
                }
            }
        }

    @TargetApi(11)
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;

        // Used for wrap_content, which gives only the padding plus the suggested minimum.
        int chartWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int chartHeight = getSuggestedMinimumHeight() + getPaddingBottom() + getPaddingTop();

		//Setting the size of chart, depending on specmode
        switch (widthMode){
			//fill_parent or match_parent sets spec mode to EXACTLY
			case MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			//wrap_content sets spec mode to AT_MOST
			case MeasureSpec.AT_MOST:
				width = chartWidth;
				break;
			//spec mode unspecified
			case MeasureSpec.UNSPECIFIED:
				width = widthMeasureSpec;
				break;
			default:
				width = 0;
            }

		//Setting height of chart, depending on spec mode
        switch (heightMode){
			//fill_parent or match_parent sets spec mode to EXACTLY
			case MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			//wrap_content sets spec mode to AT_MOST
			case MeasureSpec.AT_MOST:
				height = chartHeight;
				break;
			//spec mode unspecified
			case MeasureSpec.UNSPECIFIED:
				height = heightMeasureSpec;
				break;
			default:
				height = 0;
            }

        if (Build.VERSION.SDK_INT >= 11){
            int chartWidthAndState = resolveSizeAndState(width, widthMeasureSpec, 1);
            int chartHeightAndState = resolveSizeAndState(height, heightMeasureSpec, 1);

	        // The chart is always square and takes the smaller side; if either side resolves to 0
	        // the other is used, so 400 by 0 gives 400 by 400.
	        int size = Math.min(chartWidthAndState, chartHeightAndState);
            if (size == 0){
                size = Math.max(chartWidthAndState, chartHeightAndState);
                }
            setMeasuredDimension(size, size);
            }
        else {
            int size = Math.min(width, height);
            if (size == 0){
                size = Math.max(width, height);
                }
            setMeasuredDimension(size, size);
            }
        }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        // Side of the largest square inside the padding: a 300 by 200 view with 10 px padding on
        // every side gives d = 180 and bounds (10, 10, 190, 190).
        float d = Math.min((float) w - (getPaddingLeft() + getPaddingRight()), (float) h - (getPaddingTop() + getPaddingBottom()));

        bounds = new RectF(0.0f, 0.0f, d, d);
        bounds.offsetTo(getPaddingLeft(), getPaddingTop());

        pointer.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        // The pivot is in the pointer's own coordinates, so it is the centre of the square.
        pointer.setPivot(bounds.width() / 2, bounds.height() / 2);
        radius = bounds.width() * innerRatio;
        // The overlay spans the whole view, padding included, unlike the pointer.
        overlay.layout(0, 0, w, h);
        // Shader centres depend on the bounds, so the slices are rebuilt whenever the size
        // changes.
        layoutSlices();
        }

    private void selectAtAngle(){
        // Adding 360 before the modulo keeps the result non-negative when offset is negative; with
        // offset 0 this equals pieRotation.
        int a = (offset+360 + pieRotation)%360;

        for (int i = 0; i < slices.size(); i++){
            PieSlice sl = slices.get(i);
            // Both ends are inclusive, so an angle on a shared boundary picks the earlier slice;
            // an angle inside a gap matches nothing and the selection stays as it was.
            if (sl.startAngle <= a && a <= sl.endAngle){
                if (i != selectedIndex){
                    selectedIndex = i;
                    if (selectListener != null){
                        ChartMarker listener = selectListener;
                        }
                    invalidate();
                    }
                break;
                }
            }
        }

    public final void updateTotal(){
        // In single mode total stays maxValue; otherwise it is rebuilt from the percents before
        // the angles are recomputed.
        if (!single){
            total = 0;
            for (PieSlice sl : slices){
                total += sl.percent;
                }
            }
        layoutSlices();
        }

    private void layoutSlices(){
        try{
            if ( slices == null|| slices.size() == 0){
                return;
                }

            // For example, percent 50 with total 100 spans 0..180; once value reaches maxValue the
            // slice is a full circle whatever its percent.
            if (single){
                PieSlice sl = slices.get(0);
                sl.startAngle = 0;
                if (value >= maxValue){
                    sl.endAngle = 360;
                    }
                else if (total > 0){
                    sl.endAngle = (sl.percent * 360/total);
                    }
                else {
                    sl.endAngle = 0;
                    }
                sl.shader = new SweepGradient(bounds.width()/2, bounds.height()/2,
                        sl.getColors(),
                        sl.getPositions());
                }
            else {
                float a = 0f;
                for (PieSlice sl : slices){
                    // Each slice starts one gap after the previous end. With slices 1 and 3, total
                    // 4 and a gap of 2: the first gets 2..88, the second 92..358.
                    if (sl.percent != total){
                        sl.startAngle = a + sliceGap;
                        }
                    else{
                        sl.startAngle = 0;
                        }

                    // A slice holding the entire total is drawn as a full ring with no gap.
                    if (sl.percent == total){
                        sl.endAngle = 360;
                        }
                    else if (total > 0){
                        sl.endAngle = (a + sl.percent * 360/total);
                        }
                    else {
                        sl.endAngle = a;
                        }

                    a = sl.endAngle;
                    // The gap is taken off the end but never past the start, so tiny slices
                    // collapse to zero width instead of inverting.
                    if (sl.percent != total){
                        sl.endAngle = Math.max(sl.startAngle, a - sliceGap);
                        }
                    //Setting sweep gradient
                    sl.shader = new SweepGradient(bounds.width()/2, bounds.height()/2,
                            sl.getColors(),
                            sl.getPositions());
                    }
                // With no gap, the last slice is forced to end exactly at 360 so that float
                // rounding leaves no sliver.
                if (sliceGap == 0){
                    slices.get(slices.size() - 1).endAngle = 360;
                    }
                }
            selectAtAngle();
            updateIndicator();
            }catch(Throwable err){
	            Logger.logErrorTrace("MAOPLAYER", tag, err);
            }
        }

    @SuppressLint("NewApi")
    final void stepScroll(){
        // The Scroller's y coordinate is used as the rotation angle in degrees; once finished, the
        // spin animator is cancelled and the pointer settles.
        if (!scroller.isFinished()){
            scroller.computeScrollOffset();
            setPieRotation(scroller.getCurrY());
            }
        else {
            if (Build.VERSION.SDK_INT >= 11){
                spinAnimator.cancel();
                }
            updateIndicator();
            }
        }

    @SuppressLint("NewApi")
    static void enableSoftwareLayer(View v){
        if (!v.isInEditMode() && Build.VERSION.SDK_INT >= 11){
            v.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }

	/**
	 * Can be called to force the pie to stop scrolling, e.g. after a touch event
	 */
    @SuppressLint("NewApi")
    final void stopSpin(){
        // The running animator is cancelled first, then updateIndicator may start a fresh snap to
        // the selected slice.
        scroller.forceFinished(true);
        if (Build.VERSION.SDK_INT >= 11){
            rotationAnimator.cancel();
            }
        updateIndicator();
        }

    private void updateIndicator(){
        if (snapToSlice){
            // Expects selectedIndex to point at an existing slice whenever snapToSlice is on.
            PieSlice s = slices.get(selectedIndex);
            float start = s.startAngle;
            float slice = (s.endAngle - s.startAngle)/2;
            // Target is the middle of the selected slice: for 92..358 that is 92 + 133 = 225.
            float angle = start + slice - offset;
            // Crossing 0 forward: from 350 toward a target of 45 the animator runs to 405, and
            // setPieRotation wraps the values past 359 back to 0..45, avoiding a long backward
            // sweep.
            if (angle < 90 && pieRotation > 180){
                angle += 360;
            }
            if (Build.VERSION.SDK_INT >= 11){
                // With a single value, the animator reads its start from getPieRotation, so it
                // animates from the current angle.
                rotationAnimator.setIntValues((int) angle);
                rotationAnimator.setDuration(250).start();
                }
            else {
                pointer.setRotationAngle(angle);
                }
            }
        else {
            // Without snapping, the pointer just completes its own motion.
            pointer.finishAnimation();
            }
        }

    public final boolean isInverted(){
        return inverted;
        }

    public final float getValue(){
        return value;
        }

    public final void setValue(final float value){
        this.value = value;
        if (single && slices.size() > 0){
            // The slice share is capped at maxValue; angles change only when layoutSlices next
            // runs, via updateTotal or a size change.
            slices.get(0).percent = Math.min(value, maxValue);
            }
        }

    public final boolean isLabelVisible(){
        return labelVisible;
        }
    }
