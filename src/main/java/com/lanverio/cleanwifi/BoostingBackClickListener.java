/*
 * Closes the boosting screen when its back control is clicked, by finishing the activity given at
 * construction.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class BoostingBackClickListener implements android.view.View.OnClickListener {
    BoostingBackClickListener(BoostingActivity activity) {
        this.activity = activity;
    }
    final BoostingActivity activity;
    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
