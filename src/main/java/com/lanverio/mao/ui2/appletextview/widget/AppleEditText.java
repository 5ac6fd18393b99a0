/*
 * An EditText that takes its typeface from its layout attributes through AppleTextViewStyler after
 * the platform constructor.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleEditText extends EditText {

    public AppleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview the styler is skipped and the platform typeface stays.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
