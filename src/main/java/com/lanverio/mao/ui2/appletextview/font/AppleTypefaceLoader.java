/*
 * Loads font files from the app's assets and caches one Typeface per numeric type, so each type's
 * file is created only once. loadTypeface maps type 0 or 1 to the light file and 2 or 3 to the
 * regular file. loadTypefaceForStyle checks a family, weight and style combination and reduces it
 * to such a type before calling loadTypeface.
 */
package com.lanverio.mao.ui2.appletextview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class AppleTypefaceLoader {
	/**
	 * Keyed by type; entries are only added, never removed.
	 */
	private static final SparseArray typefaceCache = new SparseArray(22);

	public static Typeface loadTypeface(Context context, int type) {
		Typeface typeface = (Typeface) typefaceCache.get(type);
		if (typeface != null) {
			return typeface;
		}
		
		String path;
		
		switch (type) {
			// Types 0 and 1 share a file, as do 2 and 3, but each type gets its own cache entry,
			// so the same file can be loaded twice.
			case 0:
				path = "fonts/AppleSDGothicNeo-Light.otf";
				break;
				
			case 1:
				path = "fonts/AppleSDGothicNeo-Light.otf";
				break;
				
			case 2:
				path = "fonts/AppleSDGothicNeo-Regular.otf";
				break;
				
			case 3:
				path = "fonts/AppleSDGothicNeo-Regular.otf";
				break;
			
			default:
				throw new IllegalArgumentException("Unknown `typeface` attribute value " + type);
		}
		
		typeface = Typeface.createFromAsset(context.getAssets(), path);
		typefaceCache.put(type, typeface);
		
		return typeface;
	}
	
	/**
	 * Only family 0 with style 0 is accepted, and weights 0 to 3 map to the type of the same
	 * number; for example, weight 2 gives type 2, the regular file. Any other combination throws
	 * IllegalArgumentException naming the rejected value.
	 */
	public static Typeface loadTypefaceForStyle(Context context, int fontFamily, int textWeight, int textStyle) {
		int typefaceFlag;
		
		if (fontFamily == 0) {
			if (textWeight == 0) {
				switch (textStyle) {
					case 0:
						typefaceFlag = 0;
						break;
					
					default:
						throw new IllegalArgumentException("`textStyle` attribute value " + textStyle + " is not supported for this fontFamily " + fontFamily + " and textWeight " + textWeight);
				}
			} else if (textWeight == 1) {
				switch (textStyle) {
					case 0:
						typefaceFlag = 1;
						break;
					
					default:
						throw new IllegalArgumentException("`textStyle` attribute value " + textStyle + " is not supported for this fontFamily " + fontFamily + " and textWeight " + textWeight);
				}
			} else if (textWeight == 2) {
				switch (textStyle) {
					case 0:
						typefaceFlag = 2;
						break;
					
					default:
						throw new IllegalArgumentException("`textStyle` attribute value " + textStyle + " is not supported for this fontFamily " + fontFamily + " and textWeight " + textWeight);
				}
			} else if (textWeight == 3) {
				switch (textStyle) {
					case 0:
						typefaceFlag = 3;
						break;
					
					default:
						throw new IllegalArgumentException("`textStyle` attribute value " + textStyle + " is not supported for this fontFamily " + fontFamily + " and textWeight " + textWeight);
				}
			} else {
				throw new IllegalArgumentException("`textWeight` attribute value " + textWeight + " is not supported for this font family " + fontFamily);
			}
		} else {
			throw new IllegalArgumentException("Unknown `fontFamily` attribute value " + fontFamily);
		}

		return loadTypeface(context, typefaceFlag);
	}
	
}
