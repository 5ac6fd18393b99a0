/*
 * Task wrapper that runs the fragment's refreshListData when the scheduler executes it, shared so
 * it can be cancelled.
 */
package com.lanverio.mao.ui2.myfi;

import com.lanverio.app.base.NamedRunnable;

final class RefreshListTask extends NamedRunnable {
    final MyfiFragment fragment;

    RefreshListTask(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    protected final void execute() {
        fragment.refreshListData();
    }

} // end of class [RefreshListTask]
