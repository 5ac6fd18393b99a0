/*
 * A MultiAutoCompleteTextView that passes its layout attributes to AppleTextViewStyler so its
 * typeface follows the XML.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    public AppleMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styler call comes after super, so it works on a fully built view; previews in a
        // layout editor skip it.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
