/*
 * A TextClock whose typeface comes from its layout attributes by way of AppleTextViewStyler.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextClock;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

/**
 * Tells lint this class is written for Jelly Bean MR1, the API level where TextClock appears.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AppleTextClock extends TextClock {

    public AppleTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleTextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defStyle path makes the same styler call and likewise skips it in editor previews.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
