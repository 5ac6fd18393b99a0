package com.lanverio.agent.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the SDK sends to the agent, and the install/consent helper.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentSdkTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final List<Intent> received = new ArrayList<Intent>();
	private final List<Messenger> replyTo = new ArrayList<Messenger>();

	/** A stand-in agent service that keeps what it is sent; Android hands its binder to the SDK's bind. */
	private void bindableAgent() {
		Messenger agent = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(1000003, msg.what);
				received.add((Intent) msg.obj);
				replyTo.add(msg.replyTo);
			}
		});
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("lanverio.intent.action.AGENTX").setPackage("com.lanverio.cleanwifi"),
				new ComponentName("com.lanverio.cleanwifi", "com.lanverio.mao.service.AgentX"), agent.getBinder());
	}

	@Test
	public void queuedExtrasReachTheServiceWithTypeUrlVersionAndPackage() {
		bindableAgent();

		AgentStreamSource source = new AgentStreamSource(app, Types.MediaType.VIDEO, "http://127.0.0.1/live.m3u8");
		source.sendExtra(Types.Extra.AGENT_USERINPUT.name(), "play");
		assertEquals(0, received.size());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		Intent extra = received.get(0);
		assertEquals("play", extra.getStringExtra(Types.Extra.AGENT_USERINPUT.name()));
		assertEquals(Types.ServiceType.STREAM, extra.getSerializableExtra(Types.Extra.AGENT_SERVICE_TYPE.name()));
		assertEquals(Types.MediaType.VIDEO, extra.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name()));
		assertEquals("http://127.0.0.1/live.m3u8", extra.getStringExtra(Types.Extra.AGENT_URL.name()));
		assertEquals("2.6.2", extra.getStringExtra(Types.Extra.AGENT_SDKVERSION.name()));
		assertEquals(app.getPackageName(), ((PackageInfo) extra.getParcelableExtra(Types.Extra.AGENT_PACKAGE_INFO.name())).packageName);
		assertTrue(extra.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0) > 0);
		assertNotNull(replyTo.get(0));

		// Once connected, a dispatch goes straight out.
		source.sendExtra(Types.Extra.AGENT_USERINPUT.name(), "pause");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pause", received.get(1).getStringExtra(Types.Extra.AGENT_USERINPUT.name()));
	}

	@Test
	public void videoViewReportsItsStates() {
		bindableAgent();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AgentStreamSource source = new AgentStreamSource(host, Types.MediaType.VIDEO, "http://127.0.0.1/clip.mp4");
		AgentVideoView view = new AgentVideoView(host, source);
		view.setVideoURI(Uri.parse("http://127.0.0.1/clip.mp4"));
		view.start();
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> states = new ArrayList<Object>();
		for (Intent intent : received) {
			states.add(intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name()));
		}
		assertEquals("[CREATED, PREPARING, STARTED]", states.toString());
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void installHelperOpensTheStoreWhenTheAgentIsMissingAndItsMainScreenWithoutConsent() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo agent = app.getPackageManager().getPackageInfo("com.lanverio.cleanwifi", 0);
		shadowOf(app.getPackageManager()).removePackage("com.lanverio.cleanwifi");

		AgentInstallHelper.showAgentDialog(host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		button(dialog.getWindow().getDecorView(), "OK").performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.lanverio.cleanwifi"), store.getData());

		// The agent gets installed (this app, at the manifest's version): the receiver goes on to the
		// consent check, which the agent's provider answers "not agreed", so the agent's main screen opens.
		shadowOf(app.getPackageManager()).installPackage(agent);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.lanverio.cleanwifi")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lanverio.cleanwifi.MainActivity", main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("agree", false));
	}
}
