package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.AppUsageRecord;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The system broadcasts reach AgentReceiver as the manifest declares it: boot
 * starts the agent when an XC option is on, shutdown clears the start mark (B006), the app's own
 * package update migrates the prefs and restarts the agent, a connectivity change goes to the
 * per-app traffic store, and the alarm counts an agent that died without stopping. The filters the
 * agent registers at run time match their broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentReceiverTest {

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

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheAgentOnlyWhenAnXcOptionIsOn() {
		AgentPrefs.setTimeB006(123L);
		AgentPrefs.setOptionXC1(false);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0L, AgentPrefs.getTimeB006());

		AgentPrefs.setOptionXC2(true);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AgentX.class.getName(), started.getComponent().getClassName());
		assertEquals("AgentReceiver", started.getStringExtra("client"));
	}

	@Test
	public void shutdownClearsTheStartMark() {
		AgentPrefs.setTimeB006(123L);
		send(new Intent(Intent.ACTION_SHUTDOWN));
		assertEquals(0L, AgentPrefs.getTimeB006());
	}

	@Test
	public void ownPackageUpdateMigratesThePrefsAndRestartsTheAgent() {
		// Robolectric registers a manifest receiver with the actions of all its filters but without
		// their data schemes, so it cannot route package: broadcasts; the manifest class gets them here.
		AgentReceiver receiver = new AgentReceiver();
		AgentPrefs.setTimeB021(42L);
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		assertEquals(42L, AgentPrefs.getTimeB021());
		assertNull(shadowOf(app).getNextStartedService());

		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(-1L, AgentPrefs.getTimeB021());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AgentX.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void alarmCountsAnAgentThatDiedWithoutStopping() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on).build());
		AgentPrefs.setTimeB006(123L);
		send(new Intent("lanverio.mao.intent.action.ALARM"));
		assertEquals(1, AgentPrefs.getCounterD014());
		assertEquals(0L, AgentPrefs.getTimeB006());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void connectivityGoesToTheTrafficStoreAndRunTimeFiltersMatch() throws Exception {
		Intent dataCleared = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.kt.otv"));
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other"));
		int clearedBefore = shadowOf(app).getReceiversForIntent(dataCleared).size();
		int replacedBefore = shadowOf(app).getReceiversForIntent(replaced).size();
		service = AgentServiceTestSupport.start(null);
		// The agent's run-time AgentReceiver matches the package broadcasts too (data scheme "package").
		assertEquals(clearedBefore + 1, shadowOf(app).getReceiversForIntent(dataCleared).size());
		assertEquals(replacedBefore + 1, shadowOf(app).getReceiversForIntent(replaced).size());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		boolean recorded = false;
		for (Object o : (List<?>) AgentDatabases.getTrafficStore().getCache()) {
			recorded |= app.getPackageName().equals(((AppUsageRecord) o).appPkg);
		}
		assertTrue(recorded);
	}
}
