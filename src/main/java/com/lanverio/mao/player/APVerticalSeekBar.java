/*
 * A vertical seek bar built on APVerticalProgressBar that adds a draggable thumb drawable, D-pad
 * stepping and a dimmed look when disabled. Progress grows upward: touch handling and layout both
 * count from the bottom padding. onSizeChanged sets the horizontal bounds of the track and thumb.
 * onProgressRefresh then moves only the thumb's vertical position, and onDraw offsets the canvas
 * before drawing the thumb.
 */
package com.lanverio.mao.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanverio.cleanwifi.StyleableIds;

public class APVerticalSeekBar extends APVerticalProgressBar {

	// used to track touch movements
	boolean touchEnabled = true;
	/**
	 * Added to the touch-derived progress only for touches inside the padded track; touches in
	 * either padding ignore it.
	 */
	float touchOffset;
	private float disabledAlpha;
	// a drawable for showing the 'thumb'
	private Drawable thumb;

	// the half height of the thumb (can be 0, if their is no available drawable for the thumb)
	private int thumbHalfHeight;
	// a keystep
	private int keyStep = 1;

	/**
	 * Reads no attributes, so there is no thumb and no padding from attributes, and disabledAlpha
	 * stays 0.5.
	 */
	public APVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledAlpha = 0.5f;
	}

	public APVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SeekBar, defStyle, 0);

		// Index 2 of the SeekBar attributes is the thumb; this view is set as its callback, and
		// verifyDrawable accepts it so the thumb can trigger repaints.
		Drawable thumb = a.getDrawable(2);
		if (thumb != null) {
			thumb.setCallback(this);

			thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
		}
		this.thumb = thumb;
		invalidate();
		// The offset attribute defaults to half the thumb height and then replaces
		// thumbHalfHeight, shifting both the draw offset and the thumb travel; for example a 30 px
		// thumb with no attribute gives 15.
		int thumbOffset = a.getDimensionPixelOffset(3, thumbHalfHeight);

		// Indices 0 and 1 replace whatever top and bottom padding the base constructor set.
		paddingTop = a.getDimensionPixelOffset(0, 0);
		paddingBottom = a.getDimensionPixelOffset(1, 0);
		thumbHalfHeight = thumbOffset;
		invalidate();
		a.recycle();

		TypedArray appearance = context.obtainStyledAttributes(attrs,
                StyleableIds.Theme, 0, 0);
        
		// Falls back to 0.5 when the theme gives no value.
		disabledAlpha = appearance.getFloat(0, 0.5f);
		appearance.recycle();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == thumb || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		Drawable progressDrawable = getProgressDrawable();
		if (progressDrawable != null) {
			// With the default 0.5, a disabled bar gets alpha (int)(255 * 0.5) = 127.
			progressDrawable.setAlpha(isEnabled() ? 255 : (int) (255 * disabledAlpha));
		}

		if (thumb != null && thumb.isStateful()) {
			int[] state = getDrawableState();
			thumb.setState(state);
		}
	}

	@Override
	void onProgressRefresh(float scale, boolean fromUser) {
		Drawable thumb = this.thumb;
		if (thumb != null) {
			// Integer.MIN_VALUE tells layoutThumb to keep the current left and right, so only the
			// vertical position changes.
			layoutThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
			invalidate();
		}
	}

	@Override
     public final synchronized void setMax(int max) {
    	super.setMax(max);
    	// Recomputes the step when it is 0 or when spanning max would take more than 20 presses,
    	// giving about 20 steps of at least 1. For example, max 1000 with step 1 becomes
    	// round(50.0) = 50, and max 10 keeps step 1. A later, smaller max keeps the larger step.
    	if (keyStep == 0 || 20 < getMax() / keyStep) {
    		final int newStep2 = Math.max(1, Math.round((float) getMax() / 20));
    		keyStep = newStep2 < 0 ? -newStep2 : newStep2;
    	}
     }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int progress = getProgress();
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_DPAD_UP:
			// The check uses the current value, so one step can pass the limit; for example
			// progress 95, max 100 and step 10 request 105.
			if (progress < getMax()) {
				setProgress(progress + keyStep, true);
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (progress > 0) {
				setProgress(progress - keyStep, true);
				return true;
			}
			break;

		default:
			break;         
		}

		// Other keys, and up or down pressed at the limits, go to the base handling.
		return super.onKeyDown(keyCode, event);
    }
	
	 @Override
     protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

         Drawable d = getCurrentDrawable();
         Drawable thumb = this.thumb;

         int dw = 0;
         int dh = 0;
         
         // Width is at least the thumb's intrinsic width, while height ignores the thumb; with no
         // current drawable only the padding is measured.
         final int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

         if (d != null) {
             dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
             dw = Math.max(thumbWidth, dw);
             dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
         
         }
         dw += paddingLeft + paddingRight;
         dh +=  paddingTop + paddingBottom;

         dw = resolveSize(dw, widthMeasureSpec);
         dh = resolveSize(dh, heightMeasureSpec);

         setMeasuredDimension(dw, dh);
     }

	
	 @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         Drawable d = getCurrentDrawable();
         Drawable thumb = this.thumb;

         int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
         // The max width does not incorporate the thumb, so that it
         // can be layed out outside of the bounds of the drawable
         int max = Math.min(maxWidth, w - paddingLeft - paddingRight);

         final int pos = getMax();
         // Gives 0 when max is 0 or less instead of dividing by it.
         final float scale = pos > 0 ? (float) getProgress() / pos : 0;

         // A thumb wider than the track starts at 0 and the track is inset by half the difference.
         // Otherwise the track fills the padded width and the thumb is centred, for example padded
         // width 60 and thumb 20 give a thumb from 20 to 40.
         if (max < thumbWidth) {
             // Thumb should be laid out partially off the edge
             final int gap = (thumbWidth - max) / 2;
             if (thumb != null) {
                 layoutThumb(h, thumb, scale, 0);
             }
             if (d != null) {
                 d.setBounds(gap, 0,  w - paddingLeft - paddingRight - gap,  h - paddingTop - paddingBottom);
             }
         } else {
             if (d != null) {
                 d.setBounds(0, 0,  w - paddingLeft - paddingRight,  h - paddingTop - paddingBottom);
             }
             final int gap = (max - thumbWidth) / 2;
             if (thumb != null) {
                 layoutThumb(h, thumb, scale, gap);
             }
         }
     }

	
	@Override
    protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (thumb != null) {
			canvas.save();
			// Bounds are relative to the padded area, and the lift by thumbHalfHeight centres a
			// half-height thumb on the progress point, which runs from paddingTop when full to the
			// track bottom when empty.
			canvas.translate(paddingLeft, paddingTop - thumbHalfHeight);
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	 @SuppressLint("ClickableViewAccessibility")
	@Override
     public boolean onTouchEvent(MotionEvent event) {
         // Returns false when disabled so the event passes on; otherwise every action is consumed.
         if (!touchEnabled || !isEnabled()) {
             return false;
         }

         switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:

             setPressed(true);
             onPressStart();
             handleTouchPosition(event);
             break;

         case MotionEvent.ACTION_MOVE:
             handleTouchPosition(event);

             if (viewParent != null) {
                 // During a drag the parent is asked not to intercept the gesture.
                 viewParent.requestDisallowInterceptTouchEvent(true);
             }

             break;
         case MotionEvent.ACTION_UP:
        	 // ACTION_UP falls through into the cancel handling so both end the press, but only UP
        	 // sets a final position.
        	 handleTouchPosition(event);
         case MotionEvent.ACTION_CANCEL:
        	 
             onPressEnd();
             setPressed(false);
             invalidate();
             break;
         }

         return true;
     }
	 
	 /**
	  * Empty hooks that run at press start and end.
	  */
	 void onPressStart() {
	 }

     void onPressEnd() {
    }
	 
	 private void handleTouchPosition(MotionEvent event) {
		 	final int height = getHeight(); 
	        final int available =  height - paddingTop - paddingBottom;
	        // y is flipped to count from the bottom, since progress grows upward.
	        int y = height - (int)event.getY();
	        float scale = 0;
	        
	        float progress = 0;
	        // The bottom padding gives 0 and the top padding gives max, both without touchOffset.
	        // For example, with height 200 and paddings of 10, a touch at 50 from the top gives y
	        // 150 and scale 140/180 ≈ 0.78, which is progress 77 of max 100 plus touchOffset.
	        if (y < paddingBottom) {
	            scale = 0;
	        } else if (y > height - paddingTop) {
	            scale = 1;
	            
	        } else {
		        scale = (float)(y - paddingBottom) / available;
		        progress = touchOffset;
	        }
	        
	        final int range = getMax();
	        
	        progress += (scale * range);

	        // The int cast truncates, so progress rounds toward zero.
	        setProgress((int) progress, true);
	        
     }
	 
	 private void layoutThumb(int h, Drawable thumb, float scale, int gap) {
	        int available =  h - paddingTop - paddingBottom;

	        int thumbWidth = thumb.getIntrinsicWidth();
	        int thumbHeight = thumb.getIntrinsicHeight();
	        
	        // Travel is the padded height minus the thumb height plus twice thumbHalfHeight, and
	        // top runs from that value at scale 0 down to 0 at scale 1; for example 180, 30 and 15
	        // give top 90 at scale 0.5.
	        final int top = (int) (((available - thumbHeight + thumbHalfHeight * 2) * (1 - scale)));
	       
	        final int left;
	        final int right;
	        
	        if (gap == Integer.MIN_VALUE) {
	            Rect oldBounds = thumb.getBounds();
	            left = oldBounds.left;
	            right = oldBounds.right;
	        
	        } else {
	            left = gap;
	            right = gap + thumbWidth;
	        }

	        thumb.setBounds(left, top, right, top + thumbHeight);
	    }
	 
}
