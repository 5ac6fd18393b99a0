/*
 * Decodes one bitmap from the app's assets on its own thread and hands it to an image view through
 * a posted task. A null asset path posts a clear task instead. The volatile running flag is the
 * only cancel signal. start() sets it, cancel() clears it, and run() checks it before the work and
 * again before posting. A cancelled loader still decodes but never touches the view.
 */
package com.lanverio.cleanwifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lanverio.mao.log.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class ImageLoaderThread extends Thread {
	
	ImageView imageView;
	private String assetPath;

	public ImageLoaderThread(StartingGuideActivity activity, ImageView imageView, String assetPath) {
		super();
		this.activity = activity;
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	final StartingGuideActivity activity;

	/**
	 * Public and volatile because the UI thread writes it through cancel() and GuidePageFragment
	 * reads it, while run() reads it on this thread.
	 */
	public volatile boolean running = false;

	@Override
	public final synchronized void start() {
		// Set before the thread starts, so the first check in run() sees true unless cancel() has
		// already been called.
		running = true;
		super.start();
	}

	public final void cancel() {
		running = false;
	}

	@Override
	public final void run() {
		if (running) {
			if (assetPath != null) {
				try {
					InputStream imageStream = activity.getAssets().open(assetPath);
					BufferedInputStream bufferedStream = new BufferedInputStream(imageStream);
					Bitmap imageBitmap = BitmapFactory.decodeStream(bufferedStream);
					// Checked again after decoding, so a cancel that arrives during the decode
					// skips the post.
					if (running) {
						imageView.post(new FadeInBitmapTask(this, imageBitmap));
					} else {
						Logger.logWarning("PROJX", activity.TAG, "canceled");
					}

					// Both streams are closed after a successful decode. On an exception, the
					// error is logged and no bitmap is posted.
					imageStream.close();
					bufferedStream.close();
				} catch (Exception e) {
					Logger.logErrorTrace("PROJX", activity.TAG, e);
				}
			} else if (running) {
				imageView.post(new ClearImageTask(this));
			} else {
				Logger.logWarning("PROJX", activity.TAG, "canceled");
			}

		}
		// Cleared on every exit path, so the fragment's running check stops seeing this loader as
		// active.
		running = false;
		super.run();
	}
}
