/*
 * Draws a round badge filling the view: a translucent black disc, a translucent white outline on
 * the same circle, and optional text over them. One Paint is restyled before each circle, so draw
 * order matters, and both circles take the alpha given to setAlpha. The radius is half the view
 * width times scale, which stays 1.0. The text baseline sits a third of the volume view's textSize
 * below center.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

final class AirVolumeTextView extends View {
	final AirPlayerVolumeView volumeView;
	
	private String text;
	private RectF rect = new RectF();
	private TextPaint textPaint;
	
	private float scale;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The default alpha 0x63 (99 of 255) equals the alpha byte of the colors used in onDraw.
	 */
	private int alpha = 0x63;
	
	public AirVolumeTextView(AirPlayerVolumeView airPlayerVolumeView, Context paramContext) {
		super(paramContext);		
		this.volumeView = airPlayerVolumeView;

		this.paint.setStyle(Paint.Style.FILL); 			
		this.paint.setColor(0x63000000); 
		this.scale = 1.0F;
	}
	
	protected final void onDraw(Canvas paramCanvas) {
		this.paint.setStyle(Paint.Style.FILL); 			
		this.paint.setColor(0x63000000); 					
		// setColor also overwrites the paint's alpha, so the stored alpha is reapplied after each
		// color change.
		this.paint.setAlpha(this.alpha);
		paramCanvas.drawCircle(this.rect.centerX(), this.rect.centerY(), this.rect.width() / 2.0F * this.scale, this.paint);
		
		this.paint.setStyle(Paint.Style.STROKE); 		
		this.paint.setColor(0x63ffffff); 				
		this.paint.setAlpha(this.alpha);
		paramCanvas.drawCircle(this.rect.centerX(), this.rect.centerY(), this.rect.width() / 2.0F * this.scale, this.paint);
						
		if ((this.text != null) && (this.textPaint != null)) {
			// Horizontal centering depends on the supplied TextPaint's alignment. For example,
			// textSize 30 puts the baseline 10 px below center.
			paramCanvas.drawText(this.text, this.rect.centerX(), this.rect.centerY() + this.volumeView.textSize / 3.0F, textPaint);
		} 
		
		super.onDraw(paramCanvas);
	}
	
	protected final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		this.rect = new RectF(0.0F, 0.0F, paramInt1, paramInt2);
	}
	
	public final void setTextPaint(TextPaint paramTextPaint) {
		this.textPaint = paramTextPaint;
	}
	
	public final void setText(String paramString) {
		this.text = paramString;
	}
	
	public final void setAlpha(int paramInt) {
		this.alpha = paramInt;
		this.paint.setAlpha(paramInt);
	}
}
