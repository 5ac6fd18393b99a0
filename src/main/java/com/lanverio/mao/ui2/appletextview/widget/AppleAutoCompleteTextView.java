/*
 * An AutoCompleteTextView that passes its inflation attributes to AppleTextViewStyler to set its
 * typeface once the platform constructor has finished.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleAutoCompleteTextView extends AutoCompleteTextView {

    public AppleAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styler is skipped in a layout editor preview, so the preview keeps the platform
        // typeface.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
