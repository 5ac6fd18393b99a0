/*
 * Surface child that fills the overlay, holds the paints and precomputed geometry for the render
 * loop, and owns its thread. The geometry is computed once in the constructor from the overlay's
 * size, iconSize and padding, so updateSizes must already have run. surfaceCreated starts a daemon
 * thread running RenderLoopTask. wakeRender notifies that thread's monitor to trigger a redraw,
 * and surfaceDestroyed wakes it and drops the reference.
 */
package com.lanverio.mao.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

final class OverlaySurfaceView extends SurfaceView implements Callback {
	final BoostOverlay overlay;
	
	Thread renderThread;
	Paint fillPaint;
    Paint textPaint, downPaint;
    Paint barPaint;
    RectF bounds, bar1, bar2, bar3, bar4;
    float cornerRadius, centerX, centerY;
    float largeTextSize = 0, smallTextSize = 0;
    SurfaceHolder holder;
    /**
     * Sleep between animated frames; the render loop sets it to 200.
     */
    volatile int frameDelayMs = 1000;
    /**
     * The render loop resets this each pass and sets it only while drawing the loading animation.
     */
    volatile boolean animating = false;
	
	public OverlaySurfaceView(BoostOverlay overlay, Context context) {
		super(context);
		
		this.overlay = overlay;
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        
        downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        downPaint.setTextAlign(Align.CENTER);
        downPaint.setColor(Color.GREEN);
        downPaint.setFakeBoldText(true);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.WHITE);
        
        bar1 = new RectF();
        bar2 = new RectF();
        bar3 = new RectF();
        bar4 = new RectF();
        
        // With iconSize 180, padding 18 and size 216: the centre is 108, bounds run from 18 to
        // 198, cornerRadius is 59 (integer math), large text is 43.2 and small text is 36.
        centerX = overlay.size/2f;
        centerY = overlay.size/2f;
        
        bounds = new RectF(overlay.padding, overlay.padding, overlay.size - overlay.padding, overlay.size - overlay.padding);
        cornerRadius = overlay.iconSize*33/100;
        largeTextSize = overlay.iconSize*24/100f;
        smallTextSize = overlay.iconSize*20/100f;
        
        downPaint.setTextSize(smallTextSize);
        
        // Four bars of width iconSize/11.3 with gaps of a fifth of that. Their tops rise from 45%
        // to 21% of the icon and all end at 54%. barLeft centres the group roughly; for iconSize
        // 180, the width is about 15.9, the gap about 3.2 and the left edge about 70.7.
        float barWidth = overlay.iconSize/11.3f;
        float gap = barWidth/5f;
        float barLeft = (overlay.iconSize/2f) - (gap*1.7f) - (barWidth*2f) + overlay.padding;
        float barBottom = overlay.iconSize*54/100f + overlay.padding;
        bar1.set(barLeft, overlay.iconSize*45/100f + overlay.padding, barLeft + barWidth, barBottom);
        bar2.set(bar1.right + gap, overlay.iconSize*37/100f + overlay.padding, bar1.right + gap + barWidth, barBottom); 
        bar3.set(bar2.right + gap, overlay.iconSize*29/100f + overlay.padding, bar2.right + gap + barWidth, barBottom); 
        bar4.set(bar3.right + gap, overlay.iconSize*21/100f + overlay.padding, bar3.right + gap + barWidth, barBottom); 
        
		holder = getHolder();
        holder.addCallback(this);
        // Translucent, so pixels the render loop clears show what lies behind.
        holder.setFormat(PixelFormat.TRANSLUCENT);
	}
	
	@Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Reuses an existing thread object and creates one only when none is set.
        if(renderThread == null)
        	renderThread = new Thread(new RenderLoopTask(this));
        renderThread.setDaemon(true);
        renderThread.start();
    }

	@Override
    public final void surfaceChanged(SurfaceHolder holder, int color, int width, int height) {
    }

	@Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Wakes first so that a waiting loop rechecks attached, then drops the reference under the
        // thread's lock.
        wakeRender();
        synchronized(renderThread) {
            renderThread = null;
        }
    }
	
	public final void wakeRender() {
        // A local copy, because surfaceDestroyed may set the field to null between the check and
        // the notify.
        Thread thread = renderThread;
        if(thread != null) {
            synchronized(thread) {
                thread.notify();
            }
        }
    }
}
