package com.lanverio.mao.overlay;

import android.content.Intent;

import com.lanverio.cleanwifi.ui.IntentCallback;

// handles ACTION_X_OVERLAY intents
final class OverlayIntentReceiver implements IntentCallback {

    final OverlayManager manager;

    OverlayIntentReceiver(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onIntent(Intent intent) {
        if (intent != null && intent.getAction().equals("ACTION_X_OVERLAY")) {
            // Any of the three visibility extras triggers a full refresh. The boost extra is checked
            // separately, so one intent can trigger both.
            if (intent.hasExtra("OVERLAY_DISSCONECT_VISIBILITY") || intent.hasExtra("OVERLAY_BOOSTING_VISIBILITY")
                    || intent.hasExtra("OVERLAY_AUTOCONNECT_VISIBILITY")) {
                manager.refreshVisibility();
            }
            if (intent.hasExtra("OVERLAY_BOOST_VISIBILITY")) {
                manager.refreshBoostState();
            }
        }
    }
}
