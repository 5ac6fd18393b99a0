package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.status.StatusReporter;
import com.lanverio.standin.StandInTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A client binds with action lanverio.intent.action.AGENTX, registers with message
 * 1000003 (an Intent with Types.Extra keys), gets the agent's local port back as 2000001, has its
 * report session started, and receives the agent's status changes for its service type only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientChannelTest {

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

	private static Messenger client(final List<Message> received) {
		return new Messenger(new Handler(Looper.getMainLooper(), msg -> {
			received.add(Message.obtain(msg));
			return true;
		}));
	}

	private static void register(Messenger agent, Messenger client, long timestamp, Types.ServiceType type,
			Types.MediaType media, String packageName) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		Intent intent = new Intent()
				.putExtra(Types.Extra.AGENT_TIMESTAMP.name(), timestamp)
				.putExtra(Types.Extra.AGENT_SERVICE_TYPE.name(), type)
				.putExtra(Types.Extra.AGENT_MEDIA_TYPE.name(), media)
				.putExtra(Types.Extra.AGENT_PACKAGE_INFO.name(), info)
				.putExtra(Types.Extra.AGENT_URL.name(), "http://127.0.0.1/video.mp4");
		Message msg = Message.obtain(null, 1000003, intent);
		msg.replyTo = client;
		agent.send(msg);
	}

	@Test
	public void registeredClientGetsThePortAndTheStatusOfItsType() throws Exception {
		service = AgentServiceTestSupport.start(null);
		IBinder binder = service.get().onBind(new Intent("lanverio.intent.action.AGENTX"));
		assertNotNull(binder);
		Messenger agent = new Messenger(binder);
		final List<Message> player = new ArrayList<Message>();
		final List<Message> loader = new ArrayList<Message>();
		register(agent, client(player), 1001L, Types.ServiceType.STREAM, Types.MediaType.VIDEO, "com.example.player");
		register(agent, client(loader), 1002L, Types.ServiceType.DOWNLOAD, Types.MediaType.DATA, "com.example.loader");
		// The agent also sends its state to every client when its local server reports ready, which
		// may come after these registrations: the port is the first message each client gets.
		StandInTestSupport.await("port sent back", () -> !player.isEmpty() && !loader.isEmpty());

		int port = service.get().getAgent().getServerSockets()[0].getLocalPort();
		assertEquals(2000001, player.get(0).what);
		assertEquals(port, ((Intent) player.get(0).obj).getIntExtra(DataKey.LOCALHOST_PORT.name(), 0));
		assertNotNull(service.get().engine.sessionTracker.playReports.get("VIDEO_1001"));

		StatusMessage status = new StatusMessage(MessageType.SESSION_STATE);
		((StatusReporter) service.get().engine.agentCore.getSession()).onUpdate(status, 0, 4);
		StandInTestSupport.await("status sent back", () -> player.stream().anyMatch(m -> m.obj == status.getIntent()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.stream().anyMatch(m -> m.obj == status.getIntent() && m.what == 2000001));
		for (Message m : loader) {
			assertNotSame(status.getIntent(), m.obj);
		}
	}
}
