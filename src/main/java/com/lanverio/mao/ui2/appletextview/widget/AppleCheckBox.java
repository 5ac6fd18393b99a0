/*
 * A CheckBox that applies a typeface from its layout attributes through AppleTextViewStyler after
 * the platform constructor runs.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleCheckBox extends CheckBox {

    public AppleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleCheckBox(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle path makes the same styler call, so a view built with a style argument gets
        // the same typeface.
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
