package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Message 103 on the agent's main handler posts the ongoing status notification
 * (id 1) with the state's title and text, a resting state cancels it; message 102 stops the agent
 * and leaves the error notice.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {

	private Application app;
	private ServiceController<AgentX> service;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		AgentServiceTestSupport.finish(service);
	}

	private void post(int what, int state, String obj) {
		service.get().getMainHandler().sendMessage(Message.obtain(null, what, state, 0, obj));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void workingStateIsShownAndRestingCancelsIt() throws Exception {
		service = AgentServiceTestSupport.start(null);
		post(103, AgentState.WORKING.ordinal(), "[12:00]");
		Notification shown = notifications.getNotification(1);
		assertNotNull(shown);
		assertEquals(app.getString(R.string.noti_title) + " ", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("[12:00] " + app.getString(R.string.noti_working), shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		post(103, AgentState.RESTING.ordinal(), null);
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void invalidationStopsTheAgentWithAnErrorNotice() throws Exception {
		service = AgentServiceTestSupport.start(null);
		post(103, AgentState.WORKING.ordinal(), null);
		post(102, 0, "EXPIRED 2015-11-09");
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Android destroys a service that stopped itself.
		service.destroy();
		service = null;
		assertEquals(1, AgentPrefs.getCounterD011());
		assertEquals(0, AgentPrefs.getCounterD013());
		assertEquals(0, AgentServiceTestSupport.count(ConnectivityReceiver.class));
		Notification error = notifications.getNotification(1);
		assertNotNull(error);
		assertEquals("EXPIRED 2015-11-09", error.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((error.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}
}
