/*
 * A TextView that passes its inflation attributes to AppleTextViewStyler to choose its typeface,
 * and can also be built in code.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleTextView extends TextView {

    public AppleTextView(Context context) {
        // A view built in code delegates with null attributes, so the styler is still called and
        // receives null.
        this(context, null);
    }

    public AppleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The styler runs after super and is skipped in layout editor previews.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
