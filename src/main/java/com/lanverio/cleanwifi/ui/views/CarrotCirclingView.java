/*
 * Draws an animated arc on a SurfaceView from a background thread. Each frame advances the arc's
 * start angle by speed. In auto mode the arc length follows a sine of that angle scaled by
 * maxSweep, and while pulsing the stroke color blends from the stroke color toward the track
 * color. The surface callbacks run the thread: surfaceChanged sets running and starts one thread,
 * and surfaceDestroyed clears running and joins it. bounds is set on the UI thread in
 * onSizeChanged and read by the drawing thread.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.Logger;

public class CarrotCirclingView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private RectF bounds;
    private final String TAG;
    /**
     * Degrees added to the start angle on each frame.
     */
    public float speed;
    private boolean viewed;
    private DisplayMode mode;
    private boolean rotating;
    private float sweepAngle;
    /**
     * Current arc size in the units of maxSweep; it is turned into degrees only when drawn.
     */
    private float arcLength;
    private float maxSweep;
    private int strokeColor;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private final int spacing = 20;
    private boolean pulsing;
    private int[] startColor;
    private int[] endColor;
    private int[] colorDelta;
    private float pulseSpeed;
    private float pulsePhase;
    private int currentColor;
    private int trackColor;
    SurfaceHolder holder;
    /**
     * volatile so the drawing thread sees the stop request made on the UI thread in
     * surfaceDestroyed.
     */
    volatile boolean running;
    Thread animThread;

    public CarrotCirclingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.TAG = "CarrotCirclingView@" + Integer.toHexString(this.hashCode());
        this.sweepAngle = 0.0F;
        this.viewed = false;
        this.mode = DisplayMode.MODE_AUTO_VALUE;
        this.rotating = true;
        this.speed = 3.0F;
        this.pulsing = false;
        this.trackColor = -10582631;
        this.animThread = null;
        this.running = false;
        // Reads max sweep, arc length and stroke color from the styled attributes, with defaults
        // of 100, 50 and a fixed color.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, 0, 0);

        try {
            this.maxSweep = a.getFloat(3, 100.0F);
            this.arcLength = a.getFloat(4, 50.0F);
            this.strokeColor = a.getColor(9, -12017701);
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            a.recycle();
        }

        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the stroke style draws only the arc's outline.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.strokeColor);
        this.startColor = new int[4];
        this.colorDelta = new int[4];
        this.endColor = new int[4];
        splitArgb(this.strokeColor, this.startColor);
        splitArgb(this.trackColor, this.endColor);
        // Per-channel difference from the stroke color to the track color, in A, R, G, B order, so
        // the pulse can compute each channel as start + delta * t.
        this.colorDelta[0] = this.endColor[0] - this.startColor[0];
        this.colorDelta[1] = this.endColor[1] - this.startColor[1];
        this.colorDelta[2] = this.endColor[2] - this.startColor[2];
        this.colorDelta[3] = this.endColor[3] - this.startColor[3];
        this.pulseSpeed = 6.0F;
        this.pulsePhase = 0.0F;
        // In the layout editor the attribute value stays as a static preview, because run also
        // skips the auto length there.
        if (!this.isInEditMode()) {
            this.arcLength = 0.0F;
        }

        this.holder = this.getHolder();
        this.holder.addCallback(this);
    }

    /**
     * Splits a packed ARGB int into four channels from 0 to 255, alpha first; for example
     * 0x80FF0000 gives {128, 255, 0, 0}. The & 255 drops the sign bits that >> shifts in when
     * alpha is above 127.
     */
    private static void splitArgb(int argb, int[] out) {
        if(out == null)
        {
            out = new int[4];
        }
        out[0] = argb >> 24 & 255;
        out[1] = argb >> 16 & 255;
        out[2] = argb >> 8 & 255;
        out[3] = argb & 255;
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        this.viewed = visibility == VISIBLE;
        Logger.logDebug("PROJX", TAG, "===: isViewed=" + this.viewed);
        super.onVisibilityChanged(changedView, visibility);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the larger of the padding (plus the suggested minimum width) and the spec size and
        // ignores the spec mode, so the view takes the full size it is offered, even for
        // wrap_content.
        int widthMin = this.getPaddingLeft() + this.getPaddingRight() + this.getSuggestedMinimumWidth();
        int heightMin = this.getPaddingBottom() + this.getPaddingTop();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(Math.max(widthMin, widthSize), Math.max(heightMin, heightSize));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        float viewPaddingW = (float)(this.getPaddingLeft() + this.getPaddingRight());
        float viewPaddingH = (float)(this.getPaddingTop() + this.getPaddingBottom());
        // Inset by padding: a 200x100 view with 10 px padding on each side gives a 180x80 rect at
        // (10,10). drawArc fits its oval into this rect, so a non-square view draws an elliptical
        // arc.
        this.bounds = new RectF(0.0F, 0.0F, (float)w - viewPaddingW, (float)h - viewPaddingH);
        this.bounds.offsetTo((float)this.getPaddingLeft(), (float)this.getPaddingTop());
        this.postInvalidate();
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        Canvas c = null;

        while(this.running) {
            long curTime;
            // busy-wait until at least 20 ms have passed since the previous frame
            for (curTime = System.currentTimeMillis(); curTime - time < 20L; curTime = System.currentTimeMillis()) {

            }

            try{
                // lockCanvas can return null while the surface is not ready, so each use of c
                // below is null-checked.
                c = this.holder.lockCanvas();

            synchronized (holder){
                if(holder.getSurface().isValid())
                {
                    if(c != null)
                        c.drawColor(Color.TRANSPARENT);

                    if (this.rotating) {
                        this.sweepAngle += this.speed;
                        // Keeps the start angle within 0 to 360; at speed 3 one full lap takes 120
                        // frames.
                        this.sweepAngle %= 360.0F;
                    }

                    if (this.mode == DisplayMode.MODE_AUTO_VALUE && !isInEditMode()) {
                        // sin(pi * angle / 360) rises from 0 at 0 degrees to 1 at 180 and falls
                        // back toward 0 at 360, so the arc grows and shrinks once per lap; with
                        // maxSweep 100, an angle of 90 gives about 70.7.
                        this.arcLength = (float) (Math.sin(3.141592653589793 * sweepAngle / 360.0) * maxSweep);
                    }

                    if (this.pulsing) {
                        this.pulsePhase += this.pulseSpeed;
                        this.pulsePhase %= 360.0F;
                        double sin = Math.sin(3.141592653589793 * this.pulsePhase / 360.0);
                        sin = Math.max(0.0, sin);
                        // Each channel is start + delta * t, shifted back into ARGB order; t = 0
                        // gives the stroke color, t = 1 the track color, and t = 0.5 the midpoint
                        // of each channel.
                        this.currentColor = (int) ((double) this.startColor[0] + (double) this.colorDelta[0] * sin) << 24 | (int) ((double) this.startColor[1] + (double) this.colorDelta[1] * sin) << 16 | (int) ((double) this.startColor[2] + (double) this.colorDelta[2] * sin) << 8 | (int) ((double) this.startColor[3] + (double) this.colorDelta[3] * sin);
                        this.paint.setColor(this.currentColor);
                    } else {
                        this.paint.setColor(this.strokeColor);
                    }

                    if(c != null) {
                        // The sweep in degrees is arcLength as a share of maxSweep: 50 of 100
                        // gives 180 degrees.
                        c.drawArc(this.bounds, this.sweepAngle, 360.0F * this.arcLength / this.maxSweep, false, this.paint);
                    }
                }}
            }
            finally{
                // Posting in finally releases the canvas even if drawing throws, so the surface is
                // not left locked.
                if(c!=null)
                    holder.unlockCanvasAndPost(c);
            }

            try{
                // Together with the 20 ms check above, each frame starts at least max(20 ms,
                // drawing time + 15 ms) after the previous one.
                Thread.sleep(15L);
            }catch(InterruptedException e){
                e.printStackTrace();
            }

            // The next wait is measured from when this frame's wait ended, not from the end of the
            // sleep.
            time = curTime;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.logDebug("PROJX", TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        Logger.logDebug("PROJX", TAG, "surfaceChanged " + i2 + ", " + i3);
        // surfaceChanged can fire more than once for the same surface; the null check keeps it to
        // one drawing thread.
        this.running = true;
        if(animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.logDebug("PROJX", TAG, "surfaceDestroyed");
        // The loop checks running once per frame, so join waits for the current frame to finish;
        // the join is retried if this thread is interrupted.
        this.running = false;
        boolean retry = true;
        while(retry)
        {
            try{
                this.animThread.join();
                retry = false;
            }catch (InterruptedException e){
                Logger.logErrorTrace("PROJX", TAG, e);
            }
        }
        // Clearing the reference lets the next surfaceChanged start a new thread.
        this.animThread = null;
    }
}
