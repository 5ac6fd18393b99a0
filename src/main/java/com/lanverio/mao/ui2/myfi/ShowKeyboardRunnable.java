/*
 * Runnable that asks the input method manager to show the soft keyboard for the dialog's name
 * field.
 */
package com.lanverio.mao.ui2.myfi;

final class ShowKeyboardRunnable implements Runnable {
    final MyfiRegiDialog dialog;

    ShowKeyboardRunnable(MyfiRegiDialog dialog) { this.dialog = dialog; }

    @Override
    public final void run() {
        dialog.inputMethodManager.showSoftInput(dialog.nameEdit, 0);
    }
}
