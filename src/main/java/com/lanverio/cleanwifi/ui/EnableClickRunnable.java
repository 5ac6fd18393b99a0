/*
 * Delayed task, posted by SunAnimationListener, that makes the fragment's sun view clickable again
 * after SunClickListener disabled it.
 */
package com.lanverio.cleanwifi.ui;

final class EnableClickRunnable implements Runnable {

    final SunAnimationListener listener;

    EnableClickRunnable(SunAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.sunView.setClickable(true);
    }
}
