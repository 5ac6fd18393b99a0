/*
 * A CompoundButton that hands its inflation attributes to AppleTextViewStyler so the label's
 * typeface follows the layout XML.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleCompoundButton extends CompoundButton {

    public AppleCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        // Both constructors run super first and then the styler, which a layout editor preview
        // skips.
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
