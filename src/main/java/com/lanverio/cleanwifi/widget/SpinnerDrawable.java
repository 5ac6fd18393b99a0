package com.lanverio.cleanwifi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate arc spinner. The angle turns 0 to 360 linearly every 2 s, and the arc grows 0 to
 * 300 every 0.6 s, flipping direction on each repeat.
 */
public final class SpinnerDrawable extends Drawable implements Animatable {

	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	private final RectF bounds = new RectF();

	private float angle;
	private float arc;
	/**
	 * Stays in [0, 360) because of the modulo in toggleDirection.
	 */
	float rotation;

	boolean reverse;
	private boolean running;

	private ObjectAnimator angleAnimator;
	private ObjectAnimator arcAnimator;

	private Property mAngleProperty = new AngleProperty(this, Float.class, "angle");

	private Property mArcProperty = new ArcProperty(this, Float.class, "arc");

	private float strokeWidth = 3;

	private Paint paint;

	public SpinnerDrawable(int color) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);

		// With one value, the animator runs from the current angle (0 at first) up to 360.
		angleAnimator = ObjectAnimator.ofFloat(this, mAngleProperty, 360);
		angleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
		angleAnimator.setDuration(2000);
		angleAnimator.setRepeatMode(ObjectAnimator.RESTART);
		angleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

		arcAnimator = ObjectAnimator.ofFloat(this, mArcProperty, 300);
		arcAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
		arcAnimator.setDuration(600);
		arcAnimator.setRepeatMode(ObjectAnimator.RESTART);
		arcAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		arcAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				toggleDirection();
			}
		});
	}

	// Flips the arc direction; each time it turns to reverse, the start rotates by 60 degrees.
	private void toggleDirection() {
		reverse = !reverse;
		if (reverse) {
			rotation = (rotation + 60f) % 360f;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Forward, the arc starts 'arc' degrees ahead and sweeps 330 - arc. Reverse, it sweeps arc
		// + 30. For arc 100: forward sweeps 230, reverse 130. At least 30 degrees always shows.
		float startAngle = angle - rotation;
		float sweepAngle = arc;
		if (!reverse) {
			startAngle += sweepAngle;
			sweepAngle = 360 - sweepAngle - 30;
		} else {
			sweepAngle += 30;
		}
		canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public void start() {
		// The guard keeps a second start from restarting animators already in progress.
		if (!isRunning()) {
			running = true;
			angleAnimator.start();
			arcAnimator.start();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		if (isRunning()) {
			running = false;
			// Cancel leaves angle and arc at their current values; the next start begins again
			// from those.
			angleAnimator.cancel();
			arcAnimator.cancel();
			invalidateSelf();
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Insets by half the stroke plus 0.5 px so the stroke stays inside the view. A 3 px stroke
		// gives a 2 px inset.
		this.bounds.left = bounds.left + strokeWidth / 2f + 0.5f;
		this.bounds.right = bounds.right - strokeWidth / 2f - 0.5f;
		this.bounds.top = bounds.top + strokeWidth / 2f + 0.5f;
		this.bounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidateSelf();
	}

	public float getAngle() {
		return angle;
	}

	public void setArc(float arc) {
		this.arc = arc;
		invalidateSelf();
	}

	public float getArc() {
		return arc;
	}
}
