package com.lanverio.mao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The partner-app list is fetched from the stand-in once a day, stored in
 * applimitdata.db, and checkLimit answers from it (the check stays in force: no key is made).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLimitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StandInServer server;
	private AppLimitManager manager;

	@Before
	public void setUp() throws Exception {
		StandInTestSupport.clearStatic(AppLimitManager.class, "instance");
		app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		server = StandInTestSupport.start(folder.newFolder("data"), "applimit.json", "{\"com.lanverio.cleanwifi\":["
				+ "{\"packageName\":\"com.example.player\",\"beginDate\":\"20260101\",\"expireDate\":\"20991231\","
				+ "\"minVersionCode\":1,\"maxVersionCode\":500,\"apiKey\":\"KEY-PLAYER\"},"
				+ "{\"packageName\":\"com.example.oldtv\",\"beginDate\":\"20190101\",\"expireDate\":\"20200101\","
				+ "\"minVersionCode\":1,\"maxVersionCode\":500,\"apiKey\":\"KEY-OLDTV\"}]}");
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.close();
		}
		StandInTestSupport.stop(server);
	}

	private static PackageInfo app(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "v" + versionCode;
		info.versionCode = versionCode;
		return info;
	}

	@Test
	public void listFetchedAndStoredDecidesWhichAppsAreLimited() throws Exception {
		manager = AppLimitManager.getInstance(app);
		StandInTestSupport.await("list fetched", () -> AgentPrefs.getTimeB004() > 0);
		assertEquals("com.lanverio.cleanwifi", new JSONObject(StandInTestSupport.on(server, "cfront.service.example").get(0).body)
				.getString("agentName"));

		assertFalse(manager.checkLimit(app("com.example.player", 120), "KEY-PLAYER"));
		assertTrue(manager.checkLimit(app("com.example.player", 120), "SOME-OTHER-KEY"));
		assertTrue(manager.checkLimit(app("com.example.player", 501), "KEY-PLAYER"));
		assertTrue(manager.checkLimit(app("com.example.oldtv", 10), "KEY-OLDTV"));
		assertFalse(manager.checkLimit(app("com.example.unlisted", 1), "ANY"));

		// the same day a new manager reads the stored list instead of asking again
		manager.close();
		manager = AppLimitManager.getInstance(app);
		assertTrue(manager.checkLimit(app("com.example.player", 120), "SOME-OTHER-KEY"));
		assertEquals(1, StandInTestSupport.on(server, "cfront.service.example").size());
	}
}
