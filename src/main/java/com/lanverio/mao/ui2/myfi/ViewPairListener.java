/*
 * A callback that receives a derived view, a selected view and an index; MyfiListView stores one
 * through setSelectionListener.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

public interface ViewPairListener {
    void onViewsPaired(View derivedView, View selection, int index);
}
