/*
 * Handles the start dialog's button, and only code -1 confirms. It sets startConfirmed before
 * dismissing, so BoostingCancelListener leaves the switch alone. It then shows progress with a
 * 5000 ms fallback dismissal and applies boost on.
 */
package com.lanverio.cleanwifi.ui;

final class StartDialogListener implements DialogActionListener {

    final BoostingFragment fragment;

    StartDialogListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(int button) {
        if (button == -1) {
            this.fragment.startConfirmed = true;
            this.fragment.startDialog.dismiss();
            this.fragment.progressDialog.show();
            this.fragment.taskRunner.postDelayed( new DismissProgressTask(this.fragment), 5000L);
            this.fragment.applyBoostState(true);
        }
    }
}
