/*
 * Runnable that, when run, re-initializes the database service with the application context of the
 * debug settings activity it holds.
 */
package com.lanverio.mao.activity;

import com.lanverio.mao.agent.ans.db.DatabaseService;
import com.lanverio.app.base.NamedRunnable;

final class DbClearTask extends NamedRunnable {
	
	final DebugSettingsActivity activity;
	
	DbClearTask(DebugSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final void execute() {
		DatabaseService.initialize(activity.getApplicationContext());
	}
	
}
