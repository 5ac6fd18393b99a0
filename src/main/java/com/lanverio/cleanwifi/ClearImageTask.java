package com.lanverio.cleanwifi;

/**
 * This runnable holds the image holder.  When run, it will clear the image
 * shown in the holder's image view.
 *
 */
final class ClearImageTask implements Runnable {
	final ImageLoaderThread holder;
	
	ClearImageTask(ImageLoaderThread holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		// Resource id 0 clears the drawable instead of loading a resource.
		holder.imageView.setImageResource(0);
	}
	
}
