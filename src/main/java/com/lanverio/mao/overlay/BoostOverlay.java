/*
 * Floating, draggable overlay window that lets the user tap to start or stop a boost and, while
 * boosting, shows download and upload totals read from AgentPrefs. Callers drive it with string
 * commands through handleAction, and touches arrive through onTouch. Both paths change the shared
 * state field and wake the surface view, whose render thread draws whatever state is current. The
 * message codes sent through scheduler match the cases in handleMessage: 0 marks a long press, 1
 * refreshes stats, and 2 advances the loading frame. setUp must run before any show command
 * because it builds the surface view and layoutParams, and OverlayShowTask and OverlayHideTask,
 * posted on handler, do the attaching and detaching.
 */
package com.lanverio.mao.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.network.NetListener;

@SuppressLint("ClickableViewAccessibility")
public final class BoostOverlay extends ViewGroup implements OnTouchListener {
	///////////// static ////////////////// static ////////////////// static
	public static OverlayMode mode = OverlayMode.AUTO;
	//////////////////////////////////////////////////////////////////////
	final String tag = "BoostOverlay@" + Integer.toHexString(hashCode());
	
	/**
	 * OverlayShowTask attaches the overlay only when gate.isAvailable(1) returns true.
	 */
	final NetListener gate;
	
    /**
     * Used only to post the show and hide tasks.
     */
    private final TaskScheduler handler;
    /**
     * Carries delayed message codes 0 (long press), 1 (stats refresh) and 2 (animation frame).
     */
    final TaskScheduler scheduler;
    final WindowManager windowManager;
    /**
     * Told of a state change only when setState gets report true; a long press asks it to report
     * all states.
     */
    private final OverlayCallback stateListener;
    
	private OverlaySurfaceView surfaceView;
	
	WindowManager.LayoutParams layoutParams;
	private final Context context;
	
	/**
	 * Minimum gap in ms between two accepted taps in onTouch.
	 */
	private final int timeoutMs = 1000;
	private final int zeroValue = 0;
	private final int oneValue = 1;
	private final int twoValue = 2;
	
	/**
	 * True while the view is added to the window manager. The show and hide tasks set it, and the
	 * render loop keeps running only while it holds.
	 */
	boolean attached = false;
	/**
	 * Gesture flags for the current touch; ACTION_UP and the hide task clear both.
	 */
	volatile boolean moving = false;
	volatile boolean longPressed = false;
    /**
     * Starts at 0, so the first tap always passes the timeoutMs check.
     */
    private long lastActionTime = 0;
    
    /**
     * Largest window x and y that keep the whole overlay on screen. Saved positions are stored as
     * fractions of these.
     */
    private int maxX, maxY;
    
    /**
     * Clamps in px for iconSize: 140 to 300 on normal screens, 200 to 450 on large or xlarge ones.
     */
    private final int minSizeSmall = 140;
    private final int minSizeLarge = 200;
    private final int maxSizeSmall = 300;
    private final int maxSizeLarge = 450;
    
	/**
	 * size is iconSize plus padding on each side and is the measured size of the view.
	 */
	int size, iconSize, padding;
	private int unit;
	
	/**
	 * The screen's shorter side divided by one of these gives unit: 12 on normal screens, 16 on
	 * large ones.
	 */
	private final float smallDivisor = 12;
	private final float largeDivisor = 16;
	
	/**
	 * Window position and raw touch point at ACTION_DOWN, which serve as the origin for dragging.
	 */
	private int startX, startY;
	
	private float touchDownX,touchDownY;
	
	String downloadText = "0.00 MB";
	String uploadText = "0.00 MB";
	
	/**
	 * Loading animation frame from 0 to 4; it is the number of bars drawn.
	 */
	int frame = 0;
	OverlayState state = OverlayState.HIDE;
	
	/**
	 * Highest counter values seen so far. updateStats only shows a read value that is larger than
	 * these.
	 */
	long downloadBytes = 0;
	long uploadBytes = 0;
	
	/**
	 * Converts bytes to megabytes with two decimals, so 1572864 gives "1.50 MB". Negative or zero
	 * input gives "0.00 MB".
	 */
	static private String formatMb(long bytes) {
        String s1;
        if (bytes<0) {
            s1 = "0.00 MB";
        }
        else {
            float f1 = bytes/1024.0f/1024.0f;
            if (f1 != 0.0)
            	return String.format("%.2f%s", f1, " MB");	
            else
            	s1 = "0.00 MB";
        }
        return s1;
    }
	
	public static boolean isManual() {
    	return mode == OverlayMode.MANUAL;
	}
	
	public static boolean isManualTest() {
    	return mode == OverlayMode.MANUAL_TEST;
	}
	
	public BoostOverlay(final Context context, final TaskScheduler handler, final TaskScheduler scheduler, final WindowManager windowManager, final OverlayCallback stateListener, final NetListener gate) {
		super(context);
		
		this.context = context;
		this.handler = handler;
		this.scheduler = scheduler;
		this.windowManager = windowManager;
		this.stateListener = stateListener;
		this.gate = gate;
	}
	
	/**
	 * Enum.valueOf throws when the stored name matches no OverlayMode constant.
	 */
	public static void loadMode() {
		mode = OverlayMode.valueOf(AgentPrefs.getModeA501());
	}
	
	@SuppressLint("RtlHardcoded")
	public final void setUp() {
        // Must come first because the OverlaySurfaceView constructor reads size, iconSize and
        // padding to build its geometry.
        updateSizes();
        
        surfaceView = new OverlaySurfaceView(this, context);
        addView(surfaceView);
        
		setOnTouchListener(this);
        
		// WRAP_CONTENT is resolved by onMeasure to the fixed size. Not focusable and not touch
		// modal, so key input and touches outside the overlay go to the windows beneath. API 26
		// and later require TYPE_APPLICATION_OVERLAY.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH 
				, PixelFormat.TRANSLUCENT);
		
		// Top-left gravity makes x and y plain offsets from the screen corner, which the drag
		// clamping and the saved ratios assume.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	}
	
	public final void hide() {
        postHide();
    }
	
	/**
	 * Runs only while BOOSTING and re-sends message 1 every 800 ms. The loop stops once the state
	 * changes or the message is removed.
	 */
	private void updateStats() {
		if(state != OverlayState.BOOSTING)
			return;
		
        boolean flag = false;
        long downBytes = AgentPrefs.getTimeX150();
        // A lower value from prefs is ignored, so the shown text never goes down until a reset
        // zeroes downloadBytes.
        if(downBytes > downloadBytes) {
	        downloadBytes = downBytes;
	        downloadText = formatMb(downloadBytes);
	        flag = true;
        }
        
        long upBytes = AgentPrefs.getTimeX151();
        if(upBytes > uploadBytes) {
	        uploadBytes = upBytes;
	        uploadText = formatMb(uploadBytes);
	        flag = true;
        }
        
        // Repaints only on change; otherwise the render thread keeps waiting.
        if(flag)
	        surfaceView.wakeRender();
        
		if(state == OverlayState.BOOSTING)
        	scheduler.sendMessageDelayed(1, 800);
	}
	
	public final void handleMessage(final Message msg) {
        switch (msg.what) {
        	case 0:
        		if(AgentConfig.isDebug())
        			Logger.logDebug("PROJX", tag, "overlay handleMessage - MESSAGE_LONG_PRESSED");
        		longPressed = true;
        		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        		stateListener.reportAllStates();
        		break;
        		
        	case 1:
        		updateStats();
        		break;
        	
        	case 2:
        		// Cycles 0, 1, 2, 3, 4, 0: the step from 4 to 5 wraps to 0.
        		frame++;
        		if(frame == 5)
        			frame = 0;
        		surfaceView.wakeRender();
        		break;
        	
        	default:
        		break;
        }
	}
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	@Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        updateSizes();
        layoutParams.x = (int)((float)maxX * AgentPrefs.getRatioX112());
        layoutParams.y = (int)((float)maxY * AgentPrefs.getRatioX113());
        if(attached)
        	windowManager.updateViewLayout(this, layoutParams);
    }
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(size, size);
	}
	
	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The surface view always fills the whole overlay.
        surfaceView.layout(0, 0, w, h);
    }
	
	/**
	 * On a normal 1080x1920 screen: unit = 1080/12 = 90, iconSize 180 (inside 140..300), padding
	 * 18, size 216, maxX 864, maxY 1704.
	 */
	private void updateSizes() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isWhaterverLargeSuitsTheYoungPeopleNowadays = isXLarge || isLarge;
        final int width = displaymetrics.widthPixels;
        final int height = displaymetrics.heightPixels;
        // Dividing the shorter side keeps unit the same in both orientations.
        if(width <= height) {
        	if(isWhaterverLargeSuitsTheYoungPeopleNowadays)
        		unit = (int)((float)width/largeDivisor);
        	else
        		unit = (int)((float)width/smallDivisor);
        }
        else {
        	if(isWhaterverLargeSuitsTheYoungPeopleNowadays)
        		unit = (int)((float)height/largeDivisor);
        	else
        		unit = (int)((float)height/smallDivisor);
        }
        
        iconSize = unit*2;
        
        if(isWhaterverLargeSuitsTheYoungPeopleNowadays) {
        	if(iconSize > maxSizeLarge)
        		iconSize = maxSizeLarge;
        	if(iconSize < minSizeLarge)
        		iconSize = minSizeLarge;
        }
        else {
        	if(iconSize > maxSizeSmall)
        		iconSize = maxSizeSmall;
        	if(iconSize < minSizeSmall)
        		iconSize = minSizeSmall;
        }
        
        // Integer math: padding is 10% of iconSize, rounded down.
        padding = iconSize*10/100;
        
        size = iconSize + padding*2;
        
        maxX = (width - size);
        maxY = (height - size);
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if(attached) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getRawX();
				touchDownY = event.getRawY();
				startX = this.layoutParams.x;
				startY = this.layoutParams.y;
				// Sends the long-press message after 1000 ms; ACTION_UP or the start of a drag
				// cancels it.
				scheduler.sendMessageDelayed(0, 1000);
				break;
			
			case MotionEvent.ACTION_UP:
				// A drag or a long press is never treated as a tap. Only a finished drag saves the
				// position as fractions of maxX and maxY.
				if(moving || longPressed) {
					if(!longPressed) {
						if(AgentConfig.isDebug())
							Logger.logDebug("PROJX", tag, "overlay - stop moving !!");			
						float ratioX = (float)this.layoutParams.x/(float)maxX;
						float ratioY = (float)this.layoutParams.y/(float)maxY;
						AgentPrefs.setRatioX112(ratioX);
	        			AgentPrefs.setRatioX113(ratioY);
					}
				} else if(System.currentTimeMillis() - lastActionTime > timeoutMs) {// less than 1 second, do not process
					switch(state) {
					case SHOW:
					case TAP_ME:
						if(AgentConfig.isDebug())
							Logger.logDebug("PROJX", tag, "overlay - clicked start boost !!");
						// Reported so the listener learns of the request; BOOSTING follows later,
						// through the BOOST_START command.
						setState(OverlayState.BOOST_START_CALLED, true);
						frame = 0;
						surfaceView.wakeRender();
						lastActionTime = System.currentTimeMillis();
						break;
						
					case BOOST_START_CALLED:
					case BOOSTING:
						if(AgentConfig.isDebug())
							Logger.logDebug("PROJX", tag, "overlay - clicked stop boost !!");
						
						// Stopping cancels the stats loop and zeroes both the stored and the shown
						// counters.
						scheduler.removeMessages(1);	// cancel stats update
			        	setState(OverlayState.SHOW, true);
			        	AgentPrefs.setTimeX150(0);
			        	AgentPrefs.setTimeX151(0);
			        	downloadText = "0.00 MB";;
			        	uploadText = "0.00 MB";
			        	downloadBytes = 0;
                		uploadBytes = 0;
			        	
			        	surfaceView.wakeRender();
			        	lastActionTime = System.currentTimeMillis();
			        	break;
			        default:
						break;
					}
				}
				
				// Every ACTION_UP cancels the pending long press and clears the flags, so the next
				// gesture starts fresh.
				scheduler.removeMessages(0);
				moving = false;
				longPressed = false;
				break;
			
			case MotionEvent.ACTION_MOVE:
				// A drag begins once the view-local pointer leaves the 0..iconSize square, but not
				// after a long press has fired.
				if(!moving) {
					final int touchX = (int)event.getX();
			        final int touchY = (int)event.getY();
			        
			        if(!longPressed && (touchX < 0 || touchX > iconSize || touchY < 0 || touchY > iconSize)) {
			        	moving = true;
			        	if(AgentConfig.isDebug())
			        		Logger.logDebug("PROJX", tag, "overlay - moving..");
			        	scheduler.removeMessages(0);
			        }
				}
				
				if(!longPressed && moving) {
			        // Raw screen deltas are used because the view moves with the window, which
			        // makes view-local coordinates shift during a drag.
			        int newX = startX + (int)(event.getRawX() - touchDownX);
			        int newY = startY + (int)(event.getRawY() - touchDownY);
			        
			        // Clamps into [0, maxX] by [0, maxY], so a computed x of -20 becomes 0.
			        if(newX > maxX) {
			        	newX = maxX;
			        }
			        
			        if(newY > maxY) {
			        	newY = maxY;
			        }
			        
			        if(newX < 0) {
			        	newX = 0;
			        }
			        
			        if(newY < 0) {
			        	newY = 0;
			        }
			        
			        layoutParams.x = newX;
			        layoutParams.y = newY;
			        windowManager.updateViewLayout(this, layoutParams);
				}
				
		        break;
		        
			default:
				break;
			}
		}
		return true;
	}
	
	/**
	 * Does nothing unless AgentPrefs.isOptionXC2() is true. A show command is accepted while
	 * detached; all other commands need attached, or only a debug warning is logged.
	 */
	public final void handleAction(final String msg) {
		if(!AgentPrefs.isOptionXC2())
			return;
		
		if(msg.equals("BoostOverlay_SHOW")) {
				// Position is set before posting so that the show task adds the view at the saved
				// spot.
				layoutParams.x = (int)((float)maxX * AgentPrefs.getRatioX112());
				layoutParams.y = (int)((float)maxY * AgentPrefs.getRatioX113());
				handler.post(new OverlayShowTask(this, msg));
		} else if(attached) {
			// Acts only after a user tap has requested a start. Counters are zeroed first so the
			// next read counts as new, and updateStats then starts the 800 ms loop.
			if(msg.equals("BoostOverlay_BOOST_START")) {
				if(state == OverlayState.BOOST_START_CALLED) {
					if(AgentConfig.isDebug())
						Logger.logDebug("PROJX", tag, "overlay - boost started !!");
					
					setState(OverlayState.BOOSTING, false);
					AgentPrefs.setTimeX150(0);
					AgentPrefs.setTimeX151(0);
					downloadText = "0.00 MB";;
		        	uploadText = "0.00 MB";
		        	downloadBytes = 0;
            		uploadBytes = 0;
            			
		        	surfaceView.wakeRender();
		        	
			        updateStats();
				}
			} else if(msg.equals("BoostOverlayBOOST_TIMEOUT")) {
				if(state == OverlayState.BOOST_START_CALLED) {
					if(AgentConfig.isDebug())
						Logger.logDebug("PROJX", tag, "overlay - boost start time out !!");
					
					setState(OverlayState.SHOW, false);
					surfaceView.wakeRender();
				}
			} else if(msg.equals("BoostOverlay_BOOST_END")) {
				if(state == OverlayState.BOOSTING) {
					if(AgentConfig.isDebug())
						Logger.logDebug("PROJX", tag, "overlay - boost stoped !!");
				
					setState(OverlayState.SHOW, false);
					surfaceView.wakeRender();
				}
			} else if(msg.equals("BoostOverlay_HIDE")) {
				if(AgentConfig.isDebug())
					Logger.logDebug("PROJX", tag, "BoostOverlay hide");
				
				postHide();
			} else if(msg.equals("BoostOverlay_TAP_ME")) {
		    	// TAP_ME is entered only from SHOW in manual mode.
		    	if(state == OverlayState.SHOW && isManual()) {
		    		setState(OverlayState.TAP_ME, false);
					surfaceView.wakeRender();
				}
		    } else if(msg.equals("BoostOverlay_TAP_ME_END")) {
		    	if(state == OverlayState.TAP_ME) {
		    		if(AgentConfig.isDebug())
		    			Logger.logDebug("PROJX", tag, msg);
		    		// Outside manual mode the state is left as it is; only the gesture flags and
		    		// pending messages are cleared.
		    		if(isManual()) {
		    			setState(OverlayState.SHOW, false);
		    			surfaceView.wakeRender();
					} else {
						moving = false;
						longPressed = false;
						scheduler.removeMessages(1);  // cancel stats update
						scheduler.removeMessages(0);	 // cancel long-press check
					}
		    	}
		    } else if(msg.equals("BoostOverlay_SESSION_CLOSED")) {
		    	if(isManual() && state == OverlayState.TAP_ME) {
		    		setState(OverlayState.SHOW, false);
					surfaceView.wakeRender();
		    	}
		    } else if(msg.equals("BoostOverlay_DATA_LIMITED") && isManual()) {
		    	// No need to remove message 1 here, because the pending refresh returns at once
		    	// when the state is no longer BOOSTING.
		    	if(state == OverlayState.BOOSTING) {
		    		if(AgentConfig.isDebug())
		    			Logger.logDebug("PROJX", tag, "overlay show - DATA_LIMITED !!");
		    		AgentPrefs.setTimeX150(0);
		    		AgentPrefs.setTimeX151(0);
		    		downloadText = "0.00 MB";
		        	uploadText = "0.00 MB";
		        	downloadBytes = 0;
        			uploadBytes = 0;
		    		setState(OverlayState.SHOW, false);
					surfaceView.wakeRender();
		    	}
		    }
		} else {
			if(AgentConfig.isDebug())
	    		Logger.logWarning("PROJX", tag, "BoostOverlay is not running.. but message coming : " + msg);
		}
	}
	
	/**
	 * Does nothing while detached.
	 */
	private final void postHide() {
		if(attached)
			handler.post(new OverlayHideTask(this));
	}
	
	/**
	 * report decides whether stateListener hears of the change. Only the user taps in onTouch and
	 * the show and hide tasks pass true.
	 */
	final void setState(final OverlayState newState, boolean report) {
		state = newState;
		if(report)
			stateListener.reportState(newState);
	}
}
