/*
 * Click handler that closes its registration dialog by calling dismiss whenever the bound view is
 * tapped.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final MyfiRegiDialog dialog;

    DismissClickListener(MyfiRegiDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onClick(View v) { dialog.dismiss(); }

} // end of class [DismissClickListener]
