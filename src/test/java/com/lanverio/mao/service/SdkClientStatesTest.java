package com.lanverio.mao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanverio.agent.sdk.AgentMediaPlayer;
import com.lanverio.agent.sdk.AgentStreamSource;
import com.lanverio.agent.sdk.Types;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * An AgentMediaPlayer's states reach the agent service's client registry, in
 * the order the player goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkClientStatesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MessengerRegistry registry;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		AgentServiceTestSupport.reset();
	}

	@After
	public void tearDown() {
		AgentServiceTestSupport.finish(service);
	}

	/** The state the agent holds for this app's client, once it has it (10 s at most); null once unregistered. */
	private Object agentSees(Object expected) throws InterruptedException {
		Object state = null;
		for (int waited = 0; waited < 10000; waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			ArrayList clients = registry.findByPackage(app.getPackageName());
			state = clients.isEmpty() ? null
					: ((ClientRegistration) clients.get(0)).intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name());
			if (state == expected) {
				break;
			}
			Thread.sleep(10);
		}
		return state;
	}

	@Test
	public void playerStatesReachTheAgentInOrder() throws Exception {
		Intent bind = new Intent("lanverio.intent.action.AGENTX").setPackage(app.getPackageName());
		service = Robolectric.buildService(AgentX.class, bind).create();
		AgentService agent = service.get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AgentX.class), agent.onBind(bind));
		registry = agent.engine.agentController.clients;
		String url = "http://127.0.0.1/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));

		AgentMediaPlayer player = new AgentStreamSource(app, Types.MediaType.VIDEO, url).getMediaPlayer();
		assertEquals(Types.AgentPlayerState.CREATED, agentSees(Types.AgentPlayerState.CREATED));
		assertEquals(1, registry.getCount());
		player.setDataSource(url);
		player.prepareAsync();
		assertEquals(Types.AgentPlayerState.PREPARING, agentSees(Types.AgentPlayerState.PREPARING));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Types.AgentPlayerState.PREPARED, agentSees(Types.AgentPlayerState.PREPARED));
		player.start();
		assertEquals(Types.AgentPlayerState.STARTED, agentSees(Types.AgentPlayerState.STARTED));
		player.pause();
		assertEquals(Types.AgentPlayerState.PAUSED, agentSees(Types.AgentPlayerState.PAUSED));
		player.seekTo(30000);
		// SEEK, then SEEK_DONE once the player has completed the seek.
		assertEquals(Types.AgentPlayerState.SEEK_DONE, agentSees(Types.AgentPlayerState.SEEK_DONE));
		player.stop();
		assertEquals(Types.AgentPlayerState.STOPPED, agentSees(Types.AgentPlayerState.STOPPED));
		player.release();
		// DESTROYED ends the client's session: the agent lets it go.
		assertEquals(null, agentSees(null));
		assertTrue(registry.findByPackage(app.getPackageName()).isEmpty());
	}
}
