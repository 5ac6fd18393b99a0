/*
 * An ExtractEditText, from the input method service package, whose typeface is set by
 * AppleTextViewStyler from its inflation attributes.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleExtractEditText extends ExtractEditText {

    public AppleExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styler runs after super has consumed the attributes and is skipped in a layout
        // editor preview.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleExtractEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
