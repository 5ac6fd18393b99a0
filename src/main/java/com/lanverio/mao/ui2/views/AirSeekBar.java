/*
 * A SeekBar that paints an extra overlay drawable behind the standard track and thumb. The
 * overlay's width is set by its own progressValue field, which is separate from SeekBar's built-in
 * progress. The constructor reads sizes and the overlay drawable from styled attributes.
 * updateBounds turns progressValue, the view size, the padding and the thumb's height into overlay
 * bounds. It runs on every size change and every setProgressValue call, and onDraw then paints the
 * overlay before SeekBar draws its own layers on top.
 */
package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.DebugReporter;

public class AirSeekBar extends SeekBar {

    /**
     * Hex identity hash so error reports from different instances can be told apart.
     */
    private final String logTag = "AirSeekBar@" + Integer.toHexString(this.hashCode());
    private Drawable overlayDrawable;
    /**
     * Drives only the overlay width as a fraction of getMax(); changing it does not move the
     * SeekBar's thumb.
     */
    private int progressValue = 0;

    private int thumbWidth = 24;
    private int thumbHeight = 48;
    private int trackWidth = 24;
    private int trackHeight = 48;
    /**
     * Subtracted from the vertical inset in updateBounds, so a larger value lets the overlay reach
     * closer to the thumb's full height.
     */
    private int thumbOffset = 1;
    private Drawable thumb;

    public AirSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public AirSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progressValue = 0;

        // The field values above act as defaults for any of these four dimensions the layout or
        // style leaves out.
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, StyleableIds.ProgressBar, defStyleAttr, 0);

        thumbWidth = a.getDimensionPixelSize(6, thumbWidth);
        thumbHeight = a.getDimensionPixelSize(0, thumbHeight);
        trackWidth = a.getDimensionPixelSize(7, trackWidth);
        trackHeight = a.getDimensionPixelSize(1, trackHeight);

        a.recycle();

        a = context.obtainStyledAttributes(attrs, StyleableIds.AirSeekBar, defStyleAttr, 0);

        Drawable drawable = a.getDrawable(2);

        // When an overlay is supplied, the view becomes its callback so the drawable can request
        // redraws. trackHeight is raised to the drawable's minimum height, with a relayout, so the
        // overlay is never squeezed below that size.
        if (drawable != null) {
            boolean disable = false;
            if ((overlayDrawable != null) && (drawable != overlayDrawable)) {

                overlayDrawable.setCallback(null);
                disable = true;
            }

            if (drawable != null) {
                drawable.setCallback(this);

                int drawableHeight = drawable.getMinimumHeight();

                if (trackHeight < drawableHeight) {

                    trackHeight = drawableHeight;
                    requestLayout();
                }
            }
            overlayDrawable = drawable;

            if (disable) {
                this.updateBounds(this.getWidth(), this.getHeight());
            }
        }

        // The initial overlay progress comes from the attribute set. At this point the view has
        // width 0, so the overlay's right edge stays 0 until onSizeChanged recomputes the bounds.
        progressValue = a.getInt(0, progressValue);
        setProgressValue(progressValue);

        thumbOffset = a.getDimensionPixelSize(1, thumbOffset);

        a.recycle();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the track and thumb sit on top of it. The translate is
        // needed because updateBounds places the overlay relative to the padded content area, not
        // the view origin.
        if (overlayDrawable != null) {
            canvas.save();
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
            overlayDrawable.draw(canvas);
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        this.updateBounds(w, h);
    }

    /**
     * The overlay runs from x 0 to p times the padded width, where p is progressValue/getMax().
     * Vertically it fills the padded height unless the thumb is taller than the track, in which
     * case it is inset evenly. Example: h 60, no padding, trackHeight 24, thumb 40, thumbOffset 1
     * gives minHeight 24 and trackOffset (40-24)/2-1 = 7, so the bounds run from y 7 to y 53. With
     * w 200 and progress 50 of 100, the right edge is 100. Indeterminate mode leaves the bounds
     * untouched, and any exception is reported instead of being thrown.
     */
    private void updateBounds(int w, int h) {

        try {
            if ((this.overlayDrawable != null) && (!this.isIndeterminate())) {
                int thumbHeight = this.thumb == null ? 0 : this.thumb.getIntrinsicHeight();

                int minHeight = Math.min(this.trackHeight, h - this.getPaddingTop() - this.getPaddingBottom());

                int progressMaxValue = this.getMax();
                float p = progressMaxValue > 0 ? ((float) this.progressValue / (float) progressMaxValue) : 0;

                if (thumbHeight > minHeight) {
                    int trackOffset = Math.max(((thumbHeight - minHeight) / 2) - this.thumbOffset, 0);

                    int overlayWidth = w - (this.getPaddingRight() + this.getPaddingLeft());
                    int overlayHeight = (h - (this.getPaddingTop() + this.getPaddingBottom())) - (2 * trackOffset);

                    this.overlayDrawable.setBounds(0, trackOffset, (int) (p * overlayWidth), overlayHeight + trackOffset);

                } else {

                    int overlayWidth = w - (this.getPaddingRight() + this.getPaddingLeft());
                    int overlayHeight = h - (this.getPaddingTop() + this.getPaddingBottom());

                    this.overlayDrawable.setBounds(0, 0, (int) (p * overlayWidth), overlayHeight);
                }
            }

        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(this.logTag, e);
        }
    }

    /**
     * Clamps to the range 0..getMax() (for example, -5 becomes 0 and 150 with max 100 becomes
     * 100), then resizes the overlay and redraws.
     */
    public final void setProgressValue(int value) {

        progressValue = Math.max(0, Math.min(value, getMax()));
        this.updateBounds(this.getWidth(), this.getHeight());
        invalidate();
    }

    /**
     * Keeps a reference so updateBounds can read the thumb's intrinsic height; without one, the
     * thumb counts as height 0.
     */
    @Override
    public void setThumb(Drawable thumb) {

        this.thumb = thumb;

        super.setThumb(thumb);
    }
}
