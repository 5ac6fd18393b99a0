/*
 * Contract for receiving an Intent along with the Context it arrived in.
 */
package com.lanverio.app.base;

import android.content.Context;
import android.content.Intent;

public interface IntentReceiver {

	void onReceive2(Context context, Intent intent);
}
