/*
 * Stand-in for the PicassoTools helper, which is not part of Picasso 2.5.2 and not served by any
 * Maven repository. It sits in Picasso's package so it can reach the package-private memory cache.
 * Picasso 2.5.2 itself only offers invalidate(Uri|String|File) for single entries.
 */
package com.squareup.picasso;

public final class PicassoTools {

	private PicassoTools() {
	}

	/**
	 * Empties the memory cache of the given Picasso instance, so every later load is decoded again.
	 */
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
