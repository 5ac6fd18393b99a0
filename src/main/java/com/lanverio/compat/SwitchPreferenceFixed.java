package com.lanverio.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceFixed extends SwitchPreference {

	public SwitchPreferenceFixed(Context context) {
		this(context, null);
	}

	/**
	 * The attribute used below needs API 14; this annotation only quiets lint.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public SwitchPreferenceFixed(Context context, AttributeSet attrs) {
		// Passes the platform switchPreferenceStyle as the default style so the theme's switch
		// styling applies.
		this(context, attrs, android.R.attr.switchPreferenceStyle);
	}

	public SwitchPreferenceFixed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
