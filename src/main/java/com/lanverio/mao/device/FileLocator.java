package com.lanverio.mao.device;

import android.content.Context;

import java.io.File;

public final class FileLocator implements Marker {

	private final Context context;
	private File dir;

	public FileLocator(final Context context) {
		this.context = context;
	}
	
	/**
	 * INTERNAL or EXTERNAL picks the directory. Any other kind returns the directory from the
	 * previous call, or null if there was none.
	 */
	public final File getDir(final NetworkKind kind) {

		if (kind == NetworkKind.INTERNAL) {

			dir = context.getFilesDir();

		} else if (kind == NetworkKind.EXTERNAL) { // external

			dir = context.getExternalFilesDir(null);

		}

		return dir;
	}

}
