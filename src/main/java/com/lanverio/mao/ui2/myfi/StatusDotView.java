/*
 * Draws a filled circle that spans the smaller half-dimension of its box, in a colour chosen from
 * the overlay state, and only while the arc is animating.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

final class StatusDotView extends View {
    private float centerX,
                centerY,
                dotRadius;
    private Paint dotPaint;
    final MyfiOverlay parentView;

    public StatusDotView(MyfiOverlay parentView, Context context) {
        super(context);
        this.parentView = parentView;
        refreshDotStyle();
    }

    /**
     * The paint is created once and reused. The clicked state and any state not listed keep the
     * previous colour.
     */
    public final void refreshDotStyle() {
        if (dotPaint == null) {
            dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        dotPaint.setStyle(Paint.Style.FILL);
        // The dot view is the first child built in the overlay constructor, so this is where the
        // overlay's state first becomes connected.
        if (parentView.state == null) {
            parentView.state = MyfiState.connected;
        }
        switch (parentView.state) {
            case connected:
                dotPaint.setColor(Color.parseColor("#5cc55d"));
                break;
            case disconnected:
                dotPaint.setColor(Color.parseColor("#cb2c2c"));
                break;
            case AllowedCellular:
                dotPaint.setColor(Color.parseColor("#737373"));
                break;
            default:
                break;
        }

    }

    @Override
    protected final void onSizeChanged(int pW, int pH, int poldW, int poldH) {
        super.onSizeChanged(pW, pH, poldW, poldH);
        this.centerX = pW / 2.0f;
        this.centerY = pH / 2.0f;
        // The radius is the smaller of half the width and half the height. For example, a 162x162
        // box gives a radius of 81, while a 160x170 box gives 80.
        if (centerY >= centerX) {
            this.dotRadius = centerX;
        }
        else {
            this.dotRadius = centerY;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // This is the same arcState.animating check used by the ring and the label, so after a
        // reset all three draw nothing.
        if (parentView.arcState.animating) {
            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        }
    }
}
