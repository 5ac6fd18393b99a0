/*
 * A RadioButton whose label typeface is set by AppleTextViewStyler from the attributes it was
 * inflated with.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleRadioButton extends RadioButton {

    public AppleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews skip the styler and keep the typeface set by the platform
        // constructor.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
