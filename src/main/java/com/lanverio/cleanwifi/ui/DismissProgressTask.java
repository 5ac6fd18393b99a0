/*
 * Fallback posted with a 5000 ms delay that closes the fragment's progress dialog, skipping it
 * while the dialog is still null.
 */
package com.lanverio.cleanwifi.ui;

final class DismissProgressTask implements Runnable {
    final BoostingFragment fragment;

    DismissProgressTask(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
        }
    }
}
