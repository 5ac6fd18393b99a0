/*
 * Marks a user-started switch change by setting userToggling on ACTION_DOWN; returning false lets
 * the switch still handle the touch itself.
 */
package com.lanverio.mao.ui2.myfi;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class SwitchTouchListener implements View.OnTouchListener {
    final MyfiFragment fragment;

    SwitchTouchListener(MyfiFragment fragment) { this.fragment = fragment; }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fragment.userToggling = true;
        }

        return false;
    }

} // end of class [SwitchTouchListener]
