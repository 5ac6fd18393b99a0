/*
 * Named task posted after the latest notice load; running it calls the activity's dismiss.
 */
package com.lanverio.cleanwifi;

import com.lanverio.app.base.NamedRunnable;

final class MainScanTask extends NamedRunnable {
	final MainScanCallback outer;

	MainScanTask(MainScanCallback outer) {
		this.outer = outer;
	}

	@Override
	protected final void execute() {
		outer.activity.dismiss();
	}
}
