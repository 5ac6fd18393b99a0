/*
 * Notice callback that saves the latest selected ids, reloads the activity's settings, and then
 * posts a task that dismisses the activity. Errors are only logged.
 */
package com.lanverio.cleanwifi;

import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.notice.NoticeCallback;
import com.lanverio.mao.ui2.model.ItemGroup;

final class MainScanCallback implements NoticeCallback {
	final MainActivity activity;
	
	MainScanCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onLatestLoaded(int[] selectedIds) {
		UiPrefs.saveSelectedIds(selectedIds);
		activity.reloadSettings();
		activity.getMainScheduler().post(new MainScanTask(this));
	}

	@Override
	public final void onPostLoaded(ItemGroup selectedGroup) {}
	
	@Override
	public final void onError(String code, String message) {
		// Logged as the code and the message separated by "/ ".
		Logger.logWarning("PROJX", activity.tag, code + "/ "
				+ message);
	}
}
