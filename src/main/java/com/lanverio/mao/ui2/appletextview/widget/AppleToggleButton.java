/*
 * A ToggleButton whose typeface is set by AppleTextViewStyler from its layout attributes once the
 * platform constructor is done.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleToggleButton extends ToggleButton {

    public AppleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview the styler is skipped and the platform typeface remains.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
