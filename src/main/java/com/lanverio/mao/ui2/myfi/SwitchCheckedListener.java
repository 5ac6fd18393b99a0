/*
 * Reacts to the MyFi switch changing, but only for changes the user started, as marked by
 * userToggling from SwitchTouchListener.
 */
package com.lanverio.mao.ui2.myfi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.CompoundButton;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.util.TextCleaner;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MyfiFragment fragment;

    SwitchCheckedListener(MyfiFragment fragment) { this.fragment = fragment; }

    @TargetApi(18)
    @Override
    public final void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        Logger.logDebug("PROJX", fragment.logTag, "onMyfiCheckedChangeListener -- " + checked);
        switch (checkbox.getId()) {
            // User touched the button.
            case R.id.myfiSw: {
                // userToggling is consumed here so one touch applies at most one change;
                // programmatic setChecked calls arrive with it false and are ignored.
                if (fragment.userToggling) {
                    fragment.userToggling = false;
                    WifiManager wm = (WifiManager) fragment.getActivity().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    // When isAndroid43OrLater holds and scan-always is unavailable, turning on
                    // does not apply the option; the prompt is posted instead, and the outcome
                    // arrives through onActivityResult or the dismiss listener. Turning off, or
                    // turning on with scan-always ready, applies the setting at once.
                    if (TextCleaner.isAndroid43OrLater() && !wm.isScanAlwaysAvailable() && checked) {
                        fragment.taskQueue.post(new ShowScanAlwaysRunnable(this));
                    } else {
                        fragment.applyMyfiSetting(checked);
                    }// end of if else
                } // end of [if]
                break;
            }

            default: {
                break;
            }
        }/* end of switch */
    }

} // end of class [SwitchCheckedListener]
