/*
 * Layout transition listener for the registration dialog that asks it to update the keyboard after
 * an animation ends.
 */
package com.lanverio.mao.ui2.myfi;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

final class LayoutTransitionListener implements LayoutTransition.TransitionListener {
    final MyfiRegiDialog dialog;

    LayoutTransitionListener(MyfiRegiDialog dialog) { this.dialog = dialog; }

    @Override
    public final void startTransition(LayoutTransition transition, ViewGroup container,
                                      View view, int transitionType) {

    }

    @Override
    public final void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                    int transitionType) {
        // Only the end of a CHANGE_APPEARING transition, where existing views move because a view
        // was added, triggers updateKeyboard; other types are ignored.
        if (transitionType == LayoutTransition.CHANGE_APPEARING) {
            dialog.updateKeyboard();
        } // end of [if]
    }

} // end of class [LayoutTransitionListener]
