/*
 * A DigitalClock whose typeface comes from its layout attributes through AppleTextViewStyler.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleDigitalClock extends DigitalClock {

    public AppleDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two-argument constructor exists here.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }
}
