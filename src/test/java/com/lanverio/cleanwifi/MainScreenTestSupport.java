package com.lanverio.cleanwifi;

import android.app.Application;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;

import org.robolectric.RuntimeEnvironment;

/**
 * Every test gets a fresh app from Robolectric, but the app's process-wide singletons (stores,
 * UiPrefs, LocalBroadcastManager) survive from the test before: they are dropped here and the app
 * is set up as AgentApplication does at process start.
 */
public final class MainScreenTestSupport {

	private MainScreenTestSupport() {
	}

	public static Application freshApp() throws Exception {
		AppStoresTestSupport.resetStores();
		Application app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		return app;
	}
}
