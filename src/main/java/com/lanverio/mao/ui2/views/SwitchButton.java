package com.lanverio.mao.ui2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.lanverio.cleanwifi.StyleableIds;

/**
 * Two-state switch of the settings pages. It is a platform Switch; of the SwitchButton
 * attributes it applies those a Switch has (thumb, track, texts, text appearance, paddings,
 * minimum width, text on thumb). The others have no Switch counterpart and are not read.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		// The theme's switch style, as for a Switch: without it the Switch shows text it has not got.
		this(context, attrs, android.R.attr.switchStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SwitchButton, defStyle, 0);
		try {
			Drawable thumb = a.getDrawable(StyleableIds.SwitchButton_thumb);
			if (thumb != null) {
				setThumbDrawable(thumb);
			}
			Drawable track = a.getDrawable(StyleableIds.SwitchButton_track);
			if (track != null) {
				setTrackDrawable(track);
			}
			if (a.hasValue(StyleableIds.SwitchButton_textOn)) {
				setTextOn(a.getText(StyleableIds.SwitchButton_textOn));
			}
			if (a.hasValue(StyleableIds.SwitchButton_textOff)) {
				setTextOff(a.getText(StyleableIds.SwitchButton_textOff));
			}
			if (a.hasValue(StyleableIds.SwitchButton_textOnThumb)) {
				setShowText(a.getBoolean(StyleableIds.SwitchButton_textOnThumb, false));
			}
			if (a.hasValue(StyleableIds.SwitchButton_thumbTextPadding)) {
				setThumbTextPadding(a.getDimensionPixelSize(StyleableIds.SwitchButton_thumbTextPadding, 0));
			}
			if (a.hasValue(StyleableIds.SwitchButton_switchMinWidth)) {
				setSwitchMinWidth(a.getDimensionPixelSize(StyleableIds.SwitchButton_switchMinWidth, 0));
			}
			if (a.hasValue(StyleableIds.SwitchButton_switchPadding)) {
				setSwitchPadding(a.getDimensionPixelSize(StyleableIds.SwitchButton_switchPadding, 0));
			}
			int appearance = a.getResourceId(StyleableIds.SwitchButton_switchTextAppearanceAttrib, 0);
			if (appearance != 0) {
				setSwitchTextAppearance(context, appearance);
			}
		} finally {
			a.recycle();
		}
	}
}
