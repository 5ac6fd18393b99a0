/*
 * Callback with one no-argument method; TodaySunFadeInListener calls it when the sun fade-in ends.
 */
package com.lanverio.cleanwifi.ui.views;

public interface CompletionListener {
    public void onComplete();
}
