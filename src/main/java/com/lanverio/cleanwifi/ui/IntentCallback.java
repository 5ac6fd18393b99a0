/*
 * Callback interface whose single method receives an Intent.
 */
package com.lanverio.cleanwifi.ui;

import android.content.Intent;

public interface IntentCallback {
    void onIntent(Intent intent);
}
