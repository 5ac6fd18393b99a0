/*
 * Draws the progress ring: a stroked arc plus a thin grey shadow arc, both starting at 92 degrees
 * and sweeping arcState.offset degrees. refreshRingStyle picks the stroke colour and the starting
 * sweep from the overlay state. onDraw then grows the sweep by 9 degrees a frame and keeps
 * invalidating until the sweep passes 360.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class ProgressRingView extends View {
    private Paint strokePaint,
                  shadowPaint;
    final MyfiOverlay parentView;
    private RectF arcBounds   = new RectF(),
                  shadowBounds = new RectF();

    public ProgressRingView(MyfiOverlay parentView, Context context) {
        super(context);
        this.parentView = parentView;
        refreshRingStyle();
    }

    /**
     * Safe to call repeatedly: the paints are created once and then reused. A null state defaults
     * to connected and is written back to the shared field.
     */
    public final void refreshRingStyle() {
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (shadowPaint == null) {
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (parentView.state == null) {
            parentView.state = MyfiState.connected;
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.parseColor("#7A7A7A"));
        shadowPaint.setStrokeWidth(1.0f);
        // The connected state starts the sweep at 0 so the ring grows in; disconnected and
        // AllowedCellular start at 360 so the full ring shows at once; any other state leaves the
        // offset unchanged.
        switch (parentView.state) {
            case connected:
                strokePaint.setColor(Color.parseColor("#86deaf"));
                parentView.arcState.offset = 0.0f;
                break;
            case disconnected:
                strokePaint.setColor(Color.parseColor("#de8686"));
                parentView.arcState.offset = 360.0f;
                break;
            case AllowedCellular:
                strokePaint.setColor(Color.parseColor("#b1b1b1"));
                parentView.arcState.offset = 360.0f;
                break;
            default:
                break;
        }
        // setColor also sets the alpha, so this call has to come after it to keep 200.
        strokePaint.setAlpha(200);
        setClickable(true);
    }

    @Override
    protected final void onSizeChanged(int pW, int pH, int poldW, int poldH) {
        super.onSizeChanged(pW, pH, poldW, poldH);
        // Worked example with strokeWidth 9 on a 180 px view: shadowSize is 5.85, so the arc spans
        // 5.85 to 174.15, and a shadow offset of 4.5 widens the shadow to span 1.35 to 178.65.
        strokePaint.setStrokeWidth(parentView.strokeWidth);
        float shadowSize   = (65.0f * parentView.strokeWidth) / 100.0f,
              shadowOffset = parentView.strokeWidth / 2.0f;
        arcBounds.set(shadowSize,shadowSize,pW - shadowSize,pH - shadowSize);
        shadowBounds.set(arcBounds.left - shadowOffset,
                arcBounds.top - shadowOffset,
                arcBounds.right + shadowOffset,
                arcBounds.bottom + shadowOffset);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (parentView.arcState.animating) {
            // drawArc measures angles clockwise from three o'clock, so 92 degrees falls just past
            // the bottom; a sweep of 360 or more draws the whole oval.
            canvas.drawArc(arcBounds, 92.0f, parentView.arcState.offset, false, strokePaint);
            canvas.drawArc(shadowBounds, 92.0f, parentView.arcState.offset, false, shadowPaint);
            // Starting from 0, the frames draw sweeps of 0, 9, and so on up to 360, then one last
            // frame at 369, after which the sweep stops growing. Starting from 360, there is a
            // single step to 369.
            if (parentView.arcState.offset <= 360.0f) {
                parentView.arcState.offset += 9;
                invalidate();
            }
        }
    }
}
