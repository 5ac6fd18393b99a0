/*
 * A view that draws a single arc which rotates around the padded bounds and can grow and shrink
 * its sweep or pulse its color. While the view is visible and attached, a background thread keeps
 * posting invalidations. Each onDraw call then advances the rotation angle and recomputes the
 * sweep from it. In pulsing mode it also blends the paint color between the base color and a fixed
 * end color. Visibility changes, attach and detach all go through onVisibilityChanged, which
 * starts the thread or stops it and joins it.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.Logger;

public class CarrotCirclingView extends View implements Runnable {

    private final String logTag = "CarrotCirclingView@" + Integer.toHexString(this.hashCode());

    private RectF arcBounds;
    private float angle = 0;
    private Paint paint;
    private boolean viewed = false;
    private ChartMode mode = ChartMode.MODE_AUTO_VALUE;
    private boolean autoRotate = true;
    /**
     * Degrees added to the angle per drawn frame; with frames roughly every 20 ms, the default 3
     * gives about 150 degrees per second.
     */
    public float rotationSpeed = 3;
    private boolean pulsing = false;
    private float sweepAngle;
    private float sweepAmplitude;
    private int color;
    private int endColor = 0xffdcedc8;
    private float pulseSpeed;
    private float pulsePhase;
    private int currentColor;
    /**
     * ARGB channels of the base color (startRgb) and end color (endRgb), plus their per-channel
     * differences, used to blend the pulse color without unpacking the ints again each frame.
     */
    private int[] startRgb;
    private int[] deltaRgb;
    private int[] endRgb;

    public CarrotCirclingView(Context context) {
        this(context, null);
    }

    public CarrotCirclingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.AU2Chart, 0, 0);

        try {
            sweepAmplitude = a.getFloat(3, 100);
            sweepAngle = a.getFloat(4, 50);
            color = a.getColor(9, 0xff489fdb);
        } finally {
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        startRgb = new int[4];
        deltaRgb = new int[4];
        endRgb = new int[4];

        splitColor(color, startRgb);
        splitColor(endColor, endRgb);
        updateDeltas();

        pulseSpeed = 6;
        pulsePhase = 0;

        // Outside the layout editor, the arc starts empty and onDraw computes the sweep. In edit
        // mode, the attribute value stays so the preview shows a fixed arc.
        if (!isInEditMode()) {
            sweepAngle = 0;
        }
    }

    public final void setMode(ChartMode mode) {
        this.mode = mode;
    }

    /**
     * Stores the channels in the order alpha, red, green, blue at indices 0 to 3. Callers must
     * pass an existing array, because a newly created one would not reach them.
     */
    private static void splitColor(int color, int[] rgb) {
        if (rgb == null) {
            rgb = new int[4];
        }
        rgb[0] = (color >> 24) & 0xff; // a
        rgb[1] = (color >> 16) & 0xff; // r
        rgb[2] = (color >> 8) & 0xff; // g
        rgb[3] = color & 0xff; // b
    }

    /**
     * Must rerun whenever either endpoint changes, otherwise the pulse keeps blending toward the
     * old color.
     */
    private void updateDeltas() {
        deltaRgb[0] = endRgb[0] - startRgb[0];
        deltaRgb[1] = endRgb[1] - startRgb[1];
        deltaRgb[2] = endRgb[2] - startRgb[2];
        deltaRgb[3] = endRgb[3] - startRgb[3];
    }

    Thread animThread = null;
    volatile boolean running = false;
    private final int frameDelay = 20;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Becoming visible sets running and starts a thread only if none exists. Any other
        // visibility clears running and waits for the thread to exit, retrying the join if
        // interrupted. This ensures no thread keeps posting invalidations after the view is hidden
        // or detached.
        viewed = (visibility == View.VISIBLE);

        Logger.logDebug("PROJX", this.logTag, "===: isViewed=" + viewed);

        if (viewed) {
            running = true;
            if (animThread == null) {
                animThread = new Thread(this);
                animThread.start();
            }
        } else if (animThread != null) {
            running = false;
            boolean retry = true;
            while (retry) {
                try {
                    animThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    Logger.logErrorTrace("PROJX", this.logTag, e);
                }
            }
            Logger.logInfo("PROJX", this.logTag, "thread gone");
            animThread = null;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Routes attachment into the same start logic, so the animation starts when the view is
        // attached already visible.
        onVisibilityChanged(this, getVisibility());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Treating detach as GONE stops and joins the thread before the view leaves the window.
        onVisibilityChanged(this, View.GONE);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // Each cycle spins until at least frameDelay (20 ms) has passed since the last post, posts
        // a redraw from this thread, and then sleeps 15 ms. The loop ends once running is cleared.
        long now;
        long lastTime = System.currentTimeMillis();
        while (running) {
            now = System.currentTimeMillis();
            while (now - lastTime < frameDelay) {
                now = System.currentTimeMillis();
            }
            lastTime = now;

            synchronized (this) {
                postInvalidate();
            }

            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Logger.logDebug("PROJX", this.logTag, "end runnable");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (autoRotate) {
            angle += rotationSpeed;
            angle %= 360.0f;
        }

        // In auto-value mode, the sweep follows sin(angle * pi / 360) times sweepAmplitude. With
        // angle in 0..360 the sine argument stays in 0..pi, so the sweep rises from 0 to the full
        // amplitude at 180 degrees and falls back to 0 over one turn.
        if (mode == ChartMode.MODE_AUTO_VALUE) {
            if (!isInEditMode()) {
                sweepAngle = (float) (Math.sin(angle * Math.PI / 360.0) * sweepAmplitude);
            }
        }

        // The pulse phase advances 6 per frame. p = sin(phase * pi / 360) lies in 0..1, and each
        // channel becomes start + delta * p. For example, red blends from 0x48 (72) toward 0xdc
        // (220): at p 0.5 it is 72 + 148 * 0.5 = 146.
        if (pulsing) {

            pulsePhase += pulseSpeed;
            pulsePhase %= 360;

            double p = Math.max(0.0, Math.sin(pulsePhase * Math.PI / 360.0));

            currentColor =
                    (((int) (startRgb[0] + (deltaRgb[0] * p)) << 24) |
                            ((int) (startRgb[1] + (deltaRgb[1] * p)) << 16) |
                            ((int) (startRgb[2] + (deltaRgb[2] * p)) << 8) |
                            (int) (startRgb[3] + (deltaRgb[3] * p)));
            paint.setColor(currentColor);
        } else {
            paint.setColor(this.color);
        }

        // The sweep is converted to degrees by dividing by the amplitude, so a sweep equal to
        // sweepAmplitude draws a full 360-degree ring and 0.707 of it draws about 255 degrees.
        canvas.drawArc(arcBounds, angle, sweepAngle * 360.0f / sweepAmplitude, false, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the larger of the padding-plus-minimum size and the spec size in each direction,
        // whatever the spec mode.
        setMeasuredDimension(
                Math.max(getPaddingLeft() + getPaddingRight()
                        + getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec)),
                Math.max(getPaddingBottom() + getPaddingTop(), MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        float renderWidth = getPaddingLeft() + getPaddingRight();
        float renderHeight = getPaddingTop() + getPaddingBottom();

        // The arc fills the padded content rectangle and is rebuilt on every size change.
        this.arcBounds =
                new RectF(0, 0, w - renderWidth, h - renderHeight);
        this.arcBounds.offsetTo(getPaddingLeft(), getPaddingTop());

        postInvalidate();
    }

    /**
     * Only the start color is replaced, and no redraw is requested here; the next frame from the
     * animation thread picks up the change.
     */
    public final void setColor(int color) {
        this.color = color;

        splitColor(color, startRgb);
        updateDeltas();
    }

    public final float getSweepAmplitude() {
        return this.sweepAmplitude;
    }

    public final void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public final void setAutoRotate(boolean b) {
        this.autoRotate = b;
    }

    public final void setStrokeWidth(float width) {
        this.paint.setStrokeWidth(width);
    }

    public final void setPulsing(boolean pulsing) {
        this.pulsing = pulsing;
    }
}
