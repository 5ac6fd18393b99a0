/*
 * Draws a round label sized to the view: a solid white disc with a black shadow, a faint black
 * outline on the same circle, and optional text over them. One Paint serves both circles, so
 * onDraw resets style and color before each. The constructor's shadow layer stays on that paint
 * for both circles. The text baseline sits a third of the brightness view's textSize below center.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

final class BrightnessTextView extends View {
	
	final AirPlayerBrightnessView brightnessView;
	
	private String text;
	private RectF rect;
	private TextPaint textPaint;
	
	private float scale;
	private Paint paint;
	
	public BrightnessTextView(AirPlayerBrightnessView brightnessView, Context ctx) {
		super(ctx);		
		this.rect = new RectF();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.brightnessView = brightnessView;
		
		this.paint.setStyle(Paint.Style.FILL); 			
		this.paint.setColor(Color.WHITE);							
		this.paint.setShadowLayer(4.0F, 0.0F, 0.0F, Color.BLACK); 	
		
		this.scale = 1.0F;
	}
	
	protected final void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);				 
		canvas.drawCircle(this.rect.centerX(), this.rect.centerY(), this.rect.width() / 2.0F * this.scale, this.paint);
		
		this.paint.setStyle(Paint.Style.STROKE); 		
		this.paint.setColor(0x55000000); 		
		canvas.drawCircle(this.rect.centerX(), this.rect.centerY(), this.rect.width() / 2.0F * this.scale, this.paint);
				
		if ((this.text != null) && (this.textPaint != null)) {
			canvas.drawText(this.text, this.rect.centerX(), this.rect.centerY() + this.brightnessView.textSize / 3.0F, this.textPaint);			
		} 
		super.onDraw(canvas);
	}
						
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds span the full width and height, but the radius uses width only; a 40x60 view gets
		// radius 20 centered at (20,30).
		this.rect = new RectF(0.0F, 0.0F, w, h);
	}
			
	public final void setTextPaint(TextPaint textPaint) {
		this.textPaint = textPaint;
	}
			
	public final void setText(String text) {
		this.text = text;
	}	
}
