/*
 * Compound list row made of a title, a subtitle and a right-hand icon, inflated from a layout. The
 * constructors fall through to the three-argument form. That constructor reads optional title,
 * subtitle and icon values from XML attributes and applies them to the inflated child views. A
 * missing title or subtitle hides its view. A missing icon leaves the image empty. setSubtitle can
 * change the subtitle later.
 */
package com.lanverio.cleanwifi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StyleableIds;

public class TwoLineItemView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public TwoLineItemView(Context context) {
        this(context, null);
    }

    public TwoLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoLineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        CharSequence titleText = null;
        CharSequence subtilteText = null;
        Drawable rightIcon     = null;

        // Indices 0, 1 and 2 follow the order of entries in StyleableIds.TwoLineItem; the finally
        // block recycles the array even if a read throws.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.TwoLineItem, 0, 0);
        try {
            titleText  = arr.getText(0);
            subtilteText = arr.getText(1);
            rightIcon  = arr.getDrawable(2);
        } finally {
            arr.recycle();
        }

        // The layout is inflated into this view, and it must provide the three ids looked up
        // below.
        View.inflate(context, R.layout.list_item_twoline, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        subtitleView = (TextView) findViewById(R.id.sub_tv);
        iconView = (ImageView) findViewById(R.id.right_icon_iv);

        if(titleText != null) {
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(GONE);
        }

        // The subtitle goes through setSubtitle, so XML and later calls follow the same
        // hide-on-null rule.
        setSubtitle(subtilteText);

        if(rightIcon != null) {
            iconView.setImageDrawable(rightIcon);
        } else {
            // Resource 0 clears the image rather than loading a drawable.
            iconView.setImageResource(0);
        }
    }

    /**
     * Null hides the subtitle; non-null text replaces it and shows it again.
     */
    public final void setSubtitle(CharSequence subtitleText) {
        if (subtitleText != null) {
            subtitleView.setText(subtitleText);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }
}
