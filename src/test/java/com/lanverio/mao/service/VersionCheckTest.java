package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The agent service checks the app's version with the version service (the
 * stand-in) when it starts, stores the result (B018-B021, B032) and, for a forced update, the
 * update notes (B034).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StandInServer server;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		StandInTestSupport.stop(server);
	}

	private static String versions(boolean forced) {
		return "{\"com.lanverio.cleanwifi\":{\"packageName\":\"com.lanverio.cleanwifi\",\"releaseDate\":\"2026-12-01\","
				+ "\"expireDate\":\"2099-12-31\",\"version\":\"9.1.0\",\"versionCode\":910000,\"forceUpdate\":" + forced + "}}";
	}

	/** Lets the main looper, the agent's work thread and the clock run for a moment. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private List<StandInServer.Received> versionRequests() {
		return StandInTestSupport.on(server, "config.example");
	}

	@Test
	public void newerVersionOnTheServerIsStoredAtServiceStart() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "versions.json", versions(false));
		service = Robolectric.buildService(AgentX.class).create();
		StandInTestSupport.await("version stored", () -> AgentPrefs.getTimeB021() > 0);
		assertTrue(AgentPrefs.isOptionB018());
		assertEquals("9.1.0", AgentPrefs.getTextB019());
		assertEquals(910000, AgentPrefs.getCodeB020().intValue());
		assertFalse(AgentPrefs.isOptionB032());
		StandInServer.Received asked = versionRequests().get(0);
		assertEquals("/apis/config/versions/com.lanverio.cleanwifi", asked.path);
		assertEquals(String.valueOf(AgentConfig.getVersionCode()), asked.query.get("ver"));
		assertEquals("null", AgentPrefs.getTextB034());
	}

	@Test
	public void userPresentChecksAgainOnlyOnAnotherDay() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "versions.json", versions(false));
		service = Robolectric.buildService(AgentX.class).create();
		Intent present = new Intent(Intent.ACTION_USER_PRESENT);
		StandInTestSupport.await("checked and listening", () -> AgentPrefs.getTimeB021() > 0
				&& !shadowOf(app).getReceiversForIntent(present).isEmpty());

		app.sendBroadcast(present);
		settle();
		assertEquals(1, versionRequests().size());
		AgentPrefs.setTimeB021(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		app.sendBroadcast(present);
		StandInTestSupport.await("second check", () -> versionRequests().size() == 2 && AgentPrefs.getTimeB021() > 0);
		settle();
		assertEquals(2, versionRequests().size());
		assertTrue(AgentPrefs.isOptionB018());
	}

	@Test
	public void forcedUpdateFetchesTheUpdateNotes() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "versions.json", versions(true), "updates.json",
				"{\"com.lanverio.cleanwifi\":{\"en\":[{\"releaseDate\":\"2026-11-01\",\"expireDate\":\"2099-12-31\","
						+ "\"version\":\"9.0.0\",\"versionCode\":900000,\"updateMsg\":\"New home screen.\"},"
						+ "{\"releaseDate\":\"2026-12-01\",\"expireDate\":\"2099-12-31\",\"version\":\"9.1.0\","
						+ "\"versionCode\":910000,\"updateMsg\":\"Faster auto-connect.\"}]}}");
		service = Robolectric.buildService(AgentX.class).create();
		StandInTestSupport.await("notes stored", () -> !"null".equals(AgentPrefs.getTextB034()));
		assertTrue(AgentPrefs.isOptionB018());
		assertTrue(AgentPrefs.isOptionB032());
		assertEquals("o 9.0.0 (2026-11-01)\nNew home screen.\no 9.1.0 (2026-12-01)\nFaster auto-connect.\n", AgentPrefs.getTextB034());
		assertEquals("/apis/config/update/com.lanverio.cleanwifi/en", versionRequests().get(1).path);
	}

	@Test
	public void unknownAppIsAskedFiveTimesThenMarkedUnchecked() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"));
		service = Robolectric.buildService(AgentX.class).create();
		// The failed check's result is stored with B019 first and B021 last.
		StandInTestSupport.await("five tries", () -> versionRequests().size() == 5
				&& AgentPrefs.getTextB019().equals(AgentConfig.getFullVersion()) && AgentPrefs.getTimeB021() == -1L);
		assertFalse(AgentPrefs.isOptionB018());
		assertEquals(-1L, AgentPrefs.getTimeB021());
		for (StandInServer.Received r : versionRequests()) {
			assertEquals(404, r.status);
		}
	}

	@Test
	public void policyCheckAsksThePolicyServerOnceStarted() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"));
		TaskScheduler runner = new TaskScheduler(ThreadType.WORK, "policy");
		runner.start();
		try {
			new PolicyChecker(app, runner).start();
			StandInTestSupport.await("policy request", () -> StandInTestSupport.on(server, "policy.example").size() > 0);
			assertEquals("/eula/api/flag.php", StandInTestSupport.on(server, "policy.example").get(0).path);
		} finally {
			runner.quit();
		}
	}
}
