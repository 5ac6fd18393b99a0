package com.lanverio.mao.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanverio.agent.sdk.AgentMediaPlayer;
import com.lanverio.agent.sdk.AgentStreamSource;
import com.lanverio.agent.sdk.Types;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Example of the client SDK (not part of the test run): a video app plays a stream through
 * AgentMediaPlayer, and the agent service (this app's AgentX, bound as Android binds it) receives
 * each player state. It sits in the service's package only to print what the agent's client
 * registry holds. Run: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: Android creates the agent service and hands its binder to whoever binds.
		Intent bind = new Intent("lanverio.intent.action.AGENTX").setPackage("com.lanverio.cleanwifi");
		AgentService agent = Robolectric.buildService(AgentX.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AgentX.class), agent.onBind(bind));
		String url = "http://127.0.0.1/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

		// The video app's part.
		AgentStreamSource source = new AgentStreamSource(app, Types.MediaType.VIDEO, url);
		AgentMediaPlayer player = source.getMediaPlayer();
		show(agent, "new player", Types.AgentPlayerState.CREATED);
		player.setDataSource(url);
		player.prepare();
		show(agent, "prepare()", Types.AgentPlayerState.PREPARED);
		player.start();
		show(agent, "start()", Types.AgentPlayerState.STARTED);
		player.pause();
		show(agent, "pause()", Types.AgentPlayerState.PAUSED);
		player.stop();
		show(agent, "stop()", Types.AgentPlayerState.STOPPED);
		player.release();
		show(agent, "release()", null);
	}

	/** Waits (30 s at most, the agent starting first) until the agent holds the expected state for this client, then prints it. */
	private static void show(AgentService agent, String call, Object expected) throws InterruptedException {
		ArrayList clients = null;
		Object state = null;
		for (int waited = 0; waited < 30000 && (clients == null || state != expected); waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			clients = agent.engine.agentController.clients.findByPackage(RuntimeEnvironment.getApplication().getPackageName());
			state = clients.isEmpty() ? null : ((ClientRegistration) clients.get(0)).intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name());
		}
		System.out.println(call + " -> agent: " + (clients.isEmpty() ? "no client (session ended)" : clients.get(0) + " state=" + state));
	}
}
