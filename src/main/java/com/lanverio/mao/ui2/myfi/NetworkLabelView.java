/*
 * Draws centred, bold white text in the label slot, but only while the arc is animating. It uses a
 * smaller label in the AllowedCellular state and a larger one in every other state. Both the text
 * size and the baseline scale with the view's width.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

final class NetworkLabelView extends View {
    private float baselineY;
    private Paint textPaint;
    final MyfiOverlay parentView;
    private String labelText;

    public NetworkLabelView(MyfiOverlay parentView, Context context) {
        super(context);
        this.parentView = parentView;
    }

    /**
     * This override only passes the call on to the superclass.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // While the arc is not animating, the view draws nothing.
        if (parentView.arcState.animating) {
            // The Paint is created on the first draw and reused; its style is set again on every
            // draw.
            if (textPaint == null) { textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            switch(parentView.state) {
                case AllowedCellular:
                    // With a width of 136 px, AllowedCellular gives 27.2 px text on a baseline
                    // 25.84 px above the bottom, while the default case gives 51.68 px text on a
                    // baseline 21.76 px above the bottom.
                    textPaint.setTextSize(20 * getWidth() / 100.0f);
                    baselineY = getHeight() - (19 * getWidth() / 100.0f);
                    labelText = "3G/LTE";
                    break;
                default:
                    textPaint.setTextSize(38 * getWidth() / 100.0f);
                    baselineY = getHeight() - (16 * getWidth() / 100.0f);
                    labelText =  "my";
                    break;
            }
            // With CENTER alignment, x is the middle of the text, so the label is centred
            // horizontally.
            canvas.drawText(labelText,
                    getWidth() / 2.0f,
                    baselineY,
                    textPaint);
        }
    }
}
