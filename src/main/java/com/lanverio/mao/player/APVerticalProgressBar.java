package com.lanverio.mao.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.lanverio.cleanwifi.StyleableIds;

/**
 * Vertical progress bar in the manner of the platform ProgressBar. The progress drawable's level
 * follows progress/max (0..10000); a LayerDrawable has its android:id/progress layer leveled.
 */
public class APVerticalProgressBar extends View {
	int minWidth;
	int maxWidth;
	int minHeight;
	int maxHeight;
	int paddingLeft;
	int paddingRight;
	int paddingTop;
	int paddingBottom;

	/** Parent while attached, so a drag can keep it from intercepting touches. */
	ViewParent viewParent;
	/** Refresh task kept after running, to be reused by the next refresh from another thread. */
	RefreshProgressTask refreshProgressRunnable;

	private int progress;
	private int max;
	private Drawable progressDrawable;
	private Drawable currentDrawable;
	private final long uiThreadId;

	public APVerticalProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public APVerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		uiThreadId = Thread.currentThread().getId();

		max = 100;
		minWidth = 24;
		maxWidth = 48;
		minHeight = 24;
		maxHeight = 48;
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ProgressBar, defStyle, 0);
		Drawable drawable = a.getDrawable(StyleableIds.ProgressBar_android_progressDrawable);
		if (drawable != null) {
			drawable.setCallback(this);
			progressDrawable = drawable;
			currentDrawable = drawable;
		}
		minWidth = a.getDimensionPixelSize(StyleableIds.ProgressBar_android_minWidth, minWidth);
		maxWidth = a.getDimensionPixelSize(StyleableIds.ProgressBar_android_maxWidth, maxWidth);
		minHeight = a.getDimensionPixelSize(StyleableIds.ProgressBar_android_minHeight, minHeight);
		maxHeight = a.getDimensionPixelSize(StyleableIds.ProgressBar_android_maxHeight, maxHeight);
		setMax(a.getInt(StyleableIds.ProgressBar_android_max, max));
		setProgress(a.getInt(StyleableIds.ProgressBar_android_progress, 0), false);
		a.recycle();
	}

	public Drawable getProgressDrawable() {
		return progressDrawable;
	}

	Drawable getCurrentDrawable() {
		return currentDrawable;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	int currentProgress() {
		return progress;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		if (max != this.max) {
			this.max = max;
			if (progress > max) {
				progress = max;
			}
			postRefresh(progress, max, false);
		}
	}

	/**
	 * Clamps to 0..max; an unchanged value does nothing.
	 */
	synchronized void setProgress(int progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress != this.progress) {
			this.progress = progress;
			onProgressUpdate(max > 0 ? (float) progress / max : 0, fromUser);
			postRefresh(progress, max, fromUser);
		}
	}

	/**
	 * Called on every progress change, after the new value is stored and before the drawing is
	 * refreshed.
	 */
	void onProgressUpdate(float scale, boolean fromUser) {
	}

	/**
	 * Called on the UI thread after the drawable level follows a change.
	 */
	void onProgressRefresh(float scale, boolean fromUser) {
	}

	/**
	 * Runs on the UI thread directly; from another thread it posts the reusable task.
	 */
	private void postRefresh(int progress, int max, boolean fromUser) {
		if (uiThreadId == Thread.currentThread().getId()) {
			refreshProgress(progress, max, fromUser);
		} else {
			RefreshProgressTask task = refreshProgressRunnable;
			if (task != null) {
				refreshProgressRunnable = null;
				task.update(progress, max, fromUser);
			} else {
				task = new RefreshProgressTask(this, progress, max, fromUser);
			}
			post(task);
		}
	}

	synchronized void refreshProgress(int progress, int max, boolean fromUser) {
		final float scale = max > 0 ? (float) progress / max : 0;
		final Drawable d = currentDrawable;
		if (d != null) {
			Drawable layer = null;
			if (d instanceof LayerDrawable) {
				layer = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
			}
			(layer != null ? layer : d).setLevel((int) (scale * 10000));
		}
		invalidate();
		onProgressRefresh(scale, fromUser);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == progressDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (progressDrawable != null && progressDrawable.isStateful()) {
			progressDrawable.setState(getDrawableState());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (currentDrawable != null) {
			currentDrawable.setBounds(0, 0, w - paddingLeft - paddingRight, h - paddingTop - paddingBottom);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Drawable d = currentDrawable;
		int dw = 0;
		int dh = 0;
		if (d != null) {
			dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
			dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
		}
		dw += paddingLeft + paddingRight;
		dh += paddingTop + paddingBottom;
		setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Drawable d = currentDrawable;
		if (d != null) {
			canvas.save();
			canvas.translate(paddingLeft, paddingTop);
			d.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		viewParent = getParent();
	}

	@Override
	protected void onDetachedFromWindow() {
		viewParent = null;
		super.onDetachedFromWindow();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.progress = progress;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		setProgress(saved.progress, false);
	}

	static class SavedState extends BaseSavedState {
		int progress;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			progress = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
