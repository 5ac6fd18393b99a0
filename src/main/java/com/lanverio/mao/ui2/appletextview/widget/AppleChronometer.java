/*
 * A Chronometer whose displayed time uses a typeface that AppleTextViewStyler picks from the
 * view's layout attributes.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleChronometer extends Chronometer {

    public AppleChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in a layout editor preview, where the platform typeface stays in place.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
