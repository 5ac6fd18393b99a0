package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusReporter;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The run-time events the agent registers for reach
 * ServiceComponent.onReceiveIntent: a screen-off broadcast puts the agent in the background and goes
 * to the ANS listeners (mask 1024) as a SYSTEM_EVENT; the app's BROADCAST_PARAMETER action stores a
 * package's cellular permission; the user unlocking the phone runs the daily version check.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private ServiceController<AgentX> service;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	@After
	public void tearDown() {
		AgentServiceTestSupport.finish(service);
		StandInTestSupport.stop(server);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOffPutsTheAgentInTheBackgroundAndReachesAns() throws Exception {
		service = AgentServiceTestSupport.start(null);
		ServiceComponent engine = service.get().engine;
		assertTrue(engine.screenOn);
		final List<AgentContext> ans = new CopyOnWriteArrayList<AgentContext>();
		((StatusReporter) engine.agentCore.getSession()).addListener(ans::add, 1024);

		send(new Intent(Intent.ACTION_SCREEN_OFF));
		StandInTestSupport.await("system event", () -> !ans.isEmpty());
		assertFalse(engine.screenOn);
		assertEquals(MessageType.SYSTEM_EVENT, ans.get(0).getType());
		assertEquals(Intent.ACTION_SCREEN_OFF, ans.get(0).getIntent().getAction());
	}

	@Test
	public void broadcastParameterStoresTheCellPermission() throws Exception {
		service = AgentServiceTestSupport.start(null);
		// A package the agent already knows (the app itself never adds rows to this table).
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("appusagedata.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("packagename", "com.example.player");
		db.insertOrThrow("appusage", null, row);
		db.close();
		assertTrue(AgentDatabase.getInstance().isCellAllowed("com.example.player"));
		send(new Intent("lanverio.intent.action.AGENTX.BROADCAST_PARAMETER")
				.putExtra(Types.Extra.AGENT_PACKAGE_INFO.name(), "com.example.player")
				.putExtra(Types.Extra.AGENT_ALLOW_CELL.name(), false));
		StandInTestSupport.await("permission stored",
				() -> !AgentDatabase.getInstance().isCellAllowed("com.example.player"));
	}

	@Test
	public void userPresentChecksTheVersionAgain() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "versions.json",
				"{\"com.lanverio.cleanwifi\":{\"packageName\":\"com.lanverio.cleanwifi\",\"releaseDate\":\"2026-12-01\","
						+ "\"expireDate\":\"2099-12-31\",\"version\":\"9.1.0\",\"versionCode\":910000,\"forceUpdate\":false}}");
		service = AgentServiceTestSupport.start(null);
		StandInTestSupport.await("check at start", () -> AgentPrefs.getTimeB021() > 0);
		assertEquals(1, StandInTestSupport.on(server, "config.example").size());
		// The last check was two days ago.
		AgentPrefs.setTimeB021(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		send(new Intent(Intent.ACTION_USER_PRESENT));
		StandInTestSupport.await("check on user present", () -> StandInTestSupport.on(server, "config.example").size() == 2);
	}
}
