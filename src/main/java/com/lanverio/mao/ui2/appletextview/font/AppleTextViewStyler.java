/*
 * Sets a TextView's typeface from its XML attributes and turns on anti-aliasing and subpixel text.
 * Attribute index 0 picks a font type directly; otherwise indexes 1 to 3 give the family, weight
 * and style that AppleTypefaceLoader maps to a type.
 */
package com.lanverio.mao.ui2.appletextview.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanverio.cleanwifi.StyleableIds;

public final class AppleTextViewStyler {

	public static void applyTypefaceFromAttributes(TextView tv, Context context, AttributeSet attrs) {
		Typeface typeface;
		
		if (attrs != null) {
			// The TypedArray is recycled once read, so no value may be read from it after that
			// call.
			TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.AppleTextView);
			
			if (ta.hasValue(0)) {
				int type = ta.getInt(0, 2);
				typeface = AppleTypefaceLoader.loadTypeface(context, type); 
			} else {
				int fontFamily = ta.getInt(1, 0);
				int textWeight = ta.getInt(2, 2);
				int textStyle = ta.getInt(3, 0);
				typeface = AppleTypefaceLoader.loadTypefaceForStyle(context, fontFamily, textWeight, textStyle);
			}
			
			ta.recycle();
		} else {
			// Without attributes, type 2 is used, the same default as index 0.
			typeface = AppleTypefaceLoader.loadTypeface(context, 2);
		}

		int paintFlags = tv.getPaintFlags();
		paintFlags |= Paint.SUBPIXEL_TEXT_FLAG;
		paintFlags |= Paint.ANTI_ALIAS_FLAG;
		
		tv.setPaintFlags(paintFlags);
		tv.setTypeface(typeface);
	}
	
}
