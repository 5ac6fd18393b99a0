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
		show(agent, "new player");
		player.setDataSource(url);
		player.prepare();
		show(agent, "prepare()");
		player.start();
		show(agent, "start()");
		player.pause();
		show(agent, "pause()");
		player.stop();
		show(agent, "stop()");
		player.release();
		show(agent, "release()");
	}

	/** Lets the messages travel, then prints the state the agent's registry holds for this client. */
	private static void show(AgentService agent, String call) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ArrayList clients = agent.engine.agentController.clients.findByPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println(call + " -> agent: " + (clients.isEmpty() ? "no client (session ended)"
				: clients.get(0) + " state=" + ((ClientRegistration) clients.get(0)).intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name())));
	}
}
