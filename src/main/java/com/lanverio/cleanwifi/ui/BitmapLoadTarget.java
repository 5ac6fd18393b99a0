package com.lanverio.cleanwifi.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lanverio.mao.log.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target of the home background: a loaded bitmap is blurred and faded in.
 */
final class BitmapLoadTarget implements Target {
	final HomeFragment home;

	BitmapLoadTarget(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		Logger.logDebug("PROJX", home.TAG, "onBitmapLoaded " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + from);
		home.applyBlurredBackground(bitmap);
	}

	@Override
	public final void onBitmapFailed(Drawable errorDrawable) {
		Logger.logError("PROJX", home.TAG, "onBitmapFailed");
	}

	@Override
	public final void onPrepareLoad(Drawable placeHolderDrawable) {
	}
}
