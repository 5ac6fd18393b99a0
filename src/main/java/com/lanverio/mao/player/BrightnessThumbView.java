/*
 * Draws a single anti-aliased white disc centered in the view, with radius half the width times
 * scale. setScale and setAlpha only store values and call no invalidate, so changes appear on the
 * next draw, which the caller has to request.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class BrightnessThumbView extends View {
		
	final AirPlayerBrightnessView brightnessView;
	
	private RectF rect;
	private float scale;
	private Paint paint;
	
	public BrightnessThumbView(AirPlayerBrightnessView brightnessView, Context ctx) {
		super(ctx);		
		this.rect = new RectF();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.brightnessView = brightnessView;
		
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.WHITE);				
		this.scale = 1.0F;
	}
	
	protected final void onDraw(Canvas canvas) {
		canvas.drawCircle(this.rect.centerX(), this.rect.centerY(), this.rect.width() / 2.0F * this.scale, this.paint);		
		super.onDraw(canvas);
	}
						
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width alone sets the radius; for example, 40x60 with scale 0.5 gives radius 10 centered
		// at (20,30).
		this.rect = new RectF(0.0F, 0.0F, w, h);
	}
			
	public final void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}
			
	public final void setScale(float scale) {
		this.scale = scale;
	}
}
