/*
 * Callback contract for showing a titled message and for dismissing it.
 */
package com.lanverio.cleanwifi;

public interface DialogCallback {
	void showText(final CharSequence title, final CharSequence message);
	void dismiss();
}
