package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanverio.agent.sdk.Types;
import com.lanverio.app.base.APService;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.standin.StandInTestSupport;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * APService.startAgentService starts the agent, whose start opens the local
 * server socket, registers its receivers, starts usage tracking and counts the start (D010);
 * stopping it unregisters the receivers, closes the server, counts the stop (D011) and removes
 * old log and zip files.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServiceLifecycleTest {

	private Application app;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
	}

	@After
	public void tearDown() {
		AgentServiceTestSupport.finish(service);
	}

	private Intent startIntent() {
		APService.startAgentService(app, "test");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AgentX.class.getName(), started.getComponent().getClassName());
		assertEquals("test", started.getStringExtra("client"));
		assertTrue(started.hasExtra(Types.Extra.AGENT_TIMESTAMP.name()));
		return started;
	}

	@Test
	public void startOpensTheLocalServerAndCountsTheStart() throws Exception {
		service = AgentServiceTestSupport.start(startIntent());
		service.startCommand(0, 1);

		ServerSocket server = service.get().getAgent().getServerSockets()[0];
		try (Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
			assertTrue(client.isConnected());
		}
		assertEquals(1, AgentPrefs.getCounterD010());
		assertNotEquals(0L, AgentPrefs.getTimeB006());
		assertEquals(1, AgentServiceTestSupport.count(ConnectivityReceiver.class));
		assertEquals(1, AgentServiceTestSupport.count(ScreenStateReceiver.class));
		assertNotEquals(0L, UiPrefs.getTime100());
	}

	@Test
	public void stopUnregistersClosesAndCountsTheStop() throws Exception {
		int manifestReceivers = AgentServiceTestSupport.count(AgentReceiver.class);
		service = AgentServiceTestSupport.start(startIntent());
		ServerSocket server = service.get().getAgent().getServerSockets()[0];
		File dir = app.getExternalFilesDir(null);
		File oldLog = new File(dir, "mao_old.log");
		File newLog = new File(dir, "mao_new.log");
		File oldZip = new File(new File(dir, "zip"), "logs.zip");
		oldZip.getParentFile().mkdirs();
		for (File f : new File[] { oldLog, newLog, oldZip }) {
			assertTrue(f.createNewFile());
		}
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
		oldLog.setLastModified(fourDaysAgo);
		oldZip.setLastModified(fourDaysAgo);

		APService.stopAgentService(app, "test");
		assertEquals(AgentX.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;

		assertEquals(manifestReceivers, AgentServiceTestSupport.count(AgentReceiver.class));
		assertEquals(0, AgentServiceTestSupport.count(ConnectivityReceiver.class));
		assertEquals(0, AgentServiceTestSupport.count(ScreenStateReceiver.class));
		assertEquals(1, AgentPrefs.getCounterD011());
		assertEquals(0L, AgentPrefs.getTimeB006());
		assertEquals(0L, UiPrefs.getTime100());
		StandInTestSupport.await("server closed and old files removed",
				() -> server.isClosed() && !oldLog.exists() && !oldZip.exists());
		assertTrue(newLog.exists());
	}
}
