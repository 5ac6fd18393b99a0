/*
 * A Switch that applies a typeface from its layout attributes through AppleTextViewStyler after
 * the platform constructor runs.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

/**
 * Marks the class for Ice Cream Sandwich, the API level where Switch appears, so lint accepts its
 * use.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppleSwitch extends Switch {

    public AppleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
