/*
 * Render thread body: while the overlay is attached, it draws one frame for the current state,
 * then sleeps or waits. Each pass locks the canvas, clears it to transparent under the holder's
 * lock, draws a background and text chosen by state, and posts the canvas. BOOST_START_CALLED is
 * the only animated state: it sends message 2 so handleMessage advances frame, and sleeps 200 ms
 * before redrawing. Every other state blocks on the render thread's monitor until wakeRender
 * notifies it.
 */
package com.lanverio.mao.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import com.lanverio.app.base.NamedRunnable;

final class RenderLoopTask extends NamedRunnable {
    final OverlaySurfaceView view;
    
    RenderLoopTask(OverlaySurfaceView view) {
        this.view = view;
    }
    
    @Override
    protected final void execute() {
        while(view.overlay.attached) {
            // The state is captured before drawing so that a change during the pass is caught
            // before waiting and no wake-up is lost.
            Object drawnState = view.overlay.state;
            Canvas canvas = view.holder.lockCanvas();
            try {
            	synchronized(view.holder) {
            		// Reset every pass, so the animation stops as soon as the state leaves
            		// BOOST_START_CALLED.
            		view.animating = false;
            		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            		switch(view.overlay.state) {
                        case SHOW:
                        	view.fillPaint.setColor(Color.parseColor("#737373"));
			                view.fillPaint.setAlpha(200);
			        		canvas.drawRoundRect(view.bounds, view.cornerRadius, view.cornerRadius, view.fillPaint);
                        	
                        	view.textPaint.setTextSize(view.largeTextSize*120/100f);
                            // The baseline sits 20% below the centre, so a centerY of 108 gives
                            // 129.6.
                            canvas.drawText("BB", view.centerX, view.centerY*120/100f, view.textPaint);
                            break;
                            
                        case TAP_ME:
                        	view.fillPaint.setColor(Color.parseColor("#737373"));
			                view.fillPaint.setAlpha(200);
			        		canvas.drawRoundRect(view.bounds, view.cornerRadius, view.cornerRadius, view.fillPaint);
                            
                        	view.textPaint.setTextSize(view.largeTextSize);
                            canvas.drawText("TAP ME", view.centerX, view.centerY*120/100f, view.textPaint);
                            break;
                        
                        case BOOST_START_CALLED:
                        	view.fillPaint.setColor(Color.parseColor("#ee7a2c"));
			                view.fillPaint.setAlpha(190);
			        		canvas.drawRoundRect(view.bounds, view.cornerRadius, view.cornerRadius, view.fillPaint);
                        	
			        		// Frame n draws the first n bars. Frame 0 draws none, so the bars
			        		// build up and then restart.
			        		switch(view.overlay.frame) {
				                case 0:
				                	break;
				                case 1:
				                	canvas.drawRect(view.bar1, view.barPaint);
				                	break;
				                case 2:
				                	canvas.drawRect(view.bar1, view.barPaint);
				                	canvas.drawRect(view.bar2, view.barPaint);
				                	break;
				                case 3:
				                	canvas.drawRect(view.bar1, view.barPaint);
				                	canvas.drawRect(view.bar2, view.barPaint);
				                	canvas.drawRect(view.bar3, view.barPaint);
				                	break;
				                case 4:
				                	canvas.drawRect(view.bar1, view.barPaint);
				                	canvas.drawRect(view.bar2, view.barPaint);
				                	canvas.drawRect(view.bar3, view.barPaint);
				                	canvas.drawRect(view.bar4, view.barPaint);
			                	break;
			                }
			        		
                        	view.textPaint.setTextSize(view.largeTextSize*80/100f);
                            canvas.drawText("Loading", view.centerX, view.centerY*145f/100f, view.textPaint);
                            // Each loading frame drawn schedules one frame advance after 200 ms,
                            // the same as the sleep below.
                            view.overlay.scheduler.sendMessageDelayed(2, 200);
                            view.animating = true;
                            view.frameDelayMs = 200;
                            break;
                            
                        case BOOSTING:
                        	view.fillPaint.setColor(Color.parseColor("#cb2c2c"));
			                view.fillPaint.setAlpha(180);
			        		canvas.drawRoundRect(view.bounds, view.cornerRadius, view.cornerRadius, view.fillPaint);
                        	
			        		view.textPaint.setTextSize(view.smallTextSize);
                            // Download text goes above the centre in green and upload text below
                            // it in white; with centerY 108 the baselines are about 100.4 and 148.
                            canvas.drawText(view.overlay.downloadText, view.centerX, view.centerY*93f/100f, view.downPaint);
                            canvas.drawText(view.overlay.uploadText, view.centerX, view.centerY*137f/100f, view.textPaint);
                            break;
                            
                        default:
			        		break;
                    }
                }
            } catch(Exception ignore) {
            } finally {
                if(canvas != null)
                    view.holder.unlockCanvasAndPost(canvas);
            }
            try {
            	synchronized(view.renderThread) {
            		// Waits only if the state is unchanged since the pass began; otherwise it
            		// loops at once to draw the new state. An interrupt or other exception here
            		// just continues the loop.
            		if(view.animating)
            			Thread.sleep(view.frameDelayMs);
            		else if(view.overlay.state == drawnState)
                        view.renderThread.wait();
            	}
            } catch(Exception ignore) {
            }
        }
    }
}
