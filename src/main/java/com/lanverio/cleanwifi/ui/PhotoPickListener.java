package com.lanverio.cleanwifi.ui;

import android.content.Intent;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;

/**
 * Picker callbacks of the home screen. A tap in the list previews the background; O keeps it
 * (a prepared one by index, a picked picture as background.png); X or back drops the preview and
 * reloads the stored background. '+' asks the system for a picture (request 100).
 */
final class PhotoPickListener implements BgPickerCallback {
	final HomeFragment home;

	PhotoPickListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onPlusSelected() {
		try {
			Intent it = new Intent(Intent.ACTION_GET_CONTENT);
			it.setType("image/*");
			home.startActivityForResult(it, 100);
		} catch (Throwable t) {
			Logger.logErrorTrace("PROJX", home.TAG, t);
		}
	}

	@Override
	public final void onBackgroundSelected(int selected, boolean anim) {
		BackgroundItem item = HomeBgPickerPopup.getBackgrounds().get(selected);
		boolean plus = item.color == 0 && item.fileName.length() == 0;
		if (anim) {
			// preview only
			if (!plus) {
				home.backgroundIndex = selected;
				home.userImageUri = null;
				home.hasPickedImage = true;
				home.loadBackground();
			}
			return;
		}
		boolean previewed = home.hasPickedImage;
		if (plus) {
			// A picture picked for '+' is kept; without one the saved picture stays as it is.
			if (home.userImageUri != null) {
				home.saveUserImage();
			} else {
				// a previewed background is put back, as a dismissed picker does
				onDismissed();
			}
		} else {
			home.backgroundIndex = selected;
			UiPrefs.setRandomIndex(selected);
			AgentPrefs.setTextU101("");
		}
		home.hasPickedImage = false;
		home.userImageUri = null;
		if (!plus && !previewed) {
			// nothing was previewed: the shown background may still be another one
			home.loadBackground();
		}
		EventLogger.getInstance(home.activity);
		AnalyticsReporter.addUbReport(EventLogger.homeBackground().toMap());
	}

	@Override
	public final void onDismissed() {
		if (home.hasPickedImage) {
			home.hasPickedImage = false;
			home.userImageUri = null;
			home.backgroundIndex = -1;
			home.loadBackground();
		}
	}
}
