/*
 * Sets userTouching on ACTION_DOWN so SwitchCheckListener treats the following change as the
 * user's. On ACTION_UP it calls performClick, and returning true for every event consumes it.
 */
package com.lanverio.cleanwifi.ui;

import android.view.MotionEvent;
import android.view.View;

final class SwitchTouchListener implements View.OnTouchListener {
    final BoostingFragment fragment;

    SwitchTouchListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean	onTouch (View v, MotionEvent event) {
        switch (event.getAction()) {
            //Down
            case MotionEvent.ACTION_DOWN:
                this.fragment.userTouching = true;
                break;

            //Up
            case MotionEvent.ACTION_UP:
                v.performClick();

                break;
        }
        return true;
    }
}
