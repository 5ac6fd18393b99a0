/*
 * Trace callbacks; LayoutPostRunnable calls onStart after attaching the timeline views.
 */
package com.lanverio.cleanwifi.ui.views;

public interface TraceListener {
    void onStart();
    void onMessage(String message);
}
