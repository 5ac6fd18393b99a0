/*
 * A Button whose typeface is chosen by AppleTextViewStyler from the XML attributes it was inflated
 * with.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleButton extends Button {

    public AppleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews skip the styler and keep whatever typeface the platform
        // constructor set.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
