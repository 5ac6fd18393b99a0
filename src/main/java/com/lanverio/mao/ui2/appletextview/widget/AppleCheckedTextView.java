/*
 * A CheckedTextView that reads its typeface from the same attribute set the platform constructor
 * used, by way of AppleTextViewStyler.
 */
package com.lanverio.mao.ui2.appletextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.lanverio.mao.ui2.appletextview.font.AppleTextViewStyler;

public class AppleCheckedTextView extends CheckedTextView {

    public AppleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styler runs after super so it acts on a fully built view; it is skipped in previews.
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

    public AppleCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            AppleTextViewStyler.applyTypefaceFromAttributes(this, context, attrs);
        }
    }

}
