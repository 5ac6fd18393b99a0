/*
 * Draws a sunburst of eight long rays and eight shorter, half-transparent rays placed between
 * them. Each ray's length grows with the owning brightness view's value relative to its maxValue.
 * onSizeChanged supplies the drawing bounds, and setRayAlpha sets the opacity of the long rays;
 * the short rays are drawn at half that opacity.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class BrightnessRayView extends View {
    private RectF bounds = new RectF();
    final AirPlayerBrightnessView brightnessView;
    /**
     * π/4 in radians, so eight steps of it (i = 0..7) cover the full circle.
     */
    private float angleStep = 0.7853982F;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the one-pixel lines.
     */
    private Paint paint = new Paint(1);
    private int alpha;

    public BrightnessRayView(AirPlayerBrightnessView brightnessview,
            Context context) {
        super(context);
        brightnessView = brightnessview;
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setColor(-1);
        alpha = 255;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        paint.setAlpha(alpha);
        paint.setStrokeWidth(1.0F);
        // Long rays have length width/2 × (0.7 + 0.3 × value/maxValue). For example, width 100
        // with value at half of maxValue gives 50 × 0.85 = 42.5 px. The cast to float happens
        // before the division, so the ratio is not truncated to an integer.
        for (int i = 0; i < 8; i++)
            canvas.drawLine(
                bounds.centerX(),
                bounds.centerY(),
                bounds.centerX()
                        + bounds.width() * 0.5F
                        * (float)Math.cos(angleStep * i)
                        * (0.7F + (float)brightnessView.value
                                / brightnessView.maxValue * 0.3F),
                bounds.centerY()
                        + bounds.width() * 0.5F
                        * (float)Math.sin(angleStep * i)
                        * (0.7F + (float)brightnessView.value
                                / brightnessView.maxValue * 0.3F),
                paint);

        paint.setStrokeWidth(1.0F);
        // Short rays are rotated half a step (π/8) and use base 0.5 instead of 0.7. At value 0 and
        // width 100 they reach 25 px, against 35 px for the long rays.
        paint.setAlpha(alpha / 2);
        for (int i = 0; i < 8; i++)
            canvas.drawLine(
                bounds.centerX(),
                bounds.centerY(),
                bounds.centerX()
                        + bounds.width()
                        * 0.5F
                        * (float)Math.cos(angleStep * i + angleStep / 2.0F)
                        * (0.5F + (float)brightnessView.value
                                / brightnessView.maxValue * 0.3F),
                bounds.centerY()
                        + bounds.width()
                        * 0.5F
                        * (float)Math.sin(angleStep * i + angleStep / 2.0F)
                        * (0.5F + (float)brightnessView.value
                                / brightnessView.maxValue * 0.3F),
                paint);

        super.onDraw(canvas);
    }

    @Override
    protected final void onSizeChanged(int i, int j, int k, int l) {
        // Rebuilt from the new width (i) and height (j) at origin 0,0. onDraw uses the width as
        // the radius basis on both axes.
        bounds = new RectF(0.0F, 0.0F, i, j);
    }

    /**
     * The alpha is stored as well as applied, because onDraw resets the paint alpha from this
     * field on every draw.
     */
    public final void setRayAlpha(int i) {
        alpha = i;
        paint.setAlpha(i);
    }
}
