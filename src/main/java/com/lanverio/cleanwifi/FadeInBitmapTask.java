package com.lanverio.cleanwifi;

import android.graphics.Bitmap;
import android.view.View;

/**
 * This runnable holds the image holder and the new Bitmap to show in its image view.
 * It will perform the fade-in animation when run.
 * 
 */
final class FadeInBitmapTask implements Runnable {
	final ImageLoaderThread holder;
	final Bitmap bitmap;

	FadeInBitmapTask(ImageLoaderThread holder, Bitmap bitmap) {
		this.holder = holder;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		holder.imageView.setImageBitmap(bitmap);
		// begin fade-in animation
		holder.imageView.setVisibility(View.VISIBLE);
		// Alpha is reset to 0 before animating, so the 400 ms fade always starts fully
		// transparent, even if the view was already showing.
		holder.imageView.setAlpha(0.f);
		holder.imageView.animate().setDuration(400L).alpha(1.0f).start();
	}

}
