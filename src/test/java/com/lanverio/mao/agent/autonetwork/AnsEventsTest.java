package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.AgentState;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screen off stops the probe and pauses the engine; X_ANSCONFIG from the UI makes
 * the decider use the stored policy; a partner app's working state defers the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsEventsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
		ans.serve(folder.newFolder(), "{\"delayMs\":20000}");
		ans.connect("EventNet", "00:11:22:33:44:aa", -55);
		ans.start();
	}

	@After
	public void tearDown() {
		ans.stop();
	}

	@Test
	public void screenOffStopsTheRunningProbeAndPauses() throws Exception {
		ans.await("a probe under way", () -> ans.handler.cocoaScheduler.isInProgress());

		ans.systemEvent(new Intent(Intent.ACTION_SCREEN_OFF));

		ans.await("the probe stopped", () -> !ans.handler.cocoaScheduler.isInProgress() && !ans.handler.cocoaScheduler.isScheduled()
				&& ans.handler.getState2() == PauseState.PAUSED);
		assertNull(ans.notification(4));
		assertFalse(ans.handler.policy.isActive());
	}

	@Test
	public void ansConfigMakesTheDeciderUseTheStoredPolicy() throws Exception {
		ans.await("the engine running", () -> ans.handler.cocoaScheduler.isInProgress());
		assertEquals(StreamQuality.LQ, ans.handler.decider.getPolicy());

		AgentPrefs.setCodeX1102(StreamQuality.HQ.ordinal());
		XBroadcast.sendServiceIntent(ans.app, "test", "X_ANSCONFIG");

		// The decider sets its policy before the shared threshold.
		ans.await("the new policy", () -> ans.handler.decider.getPolicy() == StreamQuality.HQ
				&& NetworkConfig.activeThreshold == NetworkConfig.thresholds[StreamQuality.HQ.ordinal()]);
		assertEquals(NetworkConfig.thresholds[StreamQuality.HQ.ordinal()], NetworkConfig.activeThreshold);
	}

	@Test
	public void partnerAppWorkingDefersTheEngine() throws Exception {
		Intent working = new Intent("lanverio.intent.action.STATE");
		working.putExtra("package", "com.example.partner");
		working.putExtra("state", AgentState.WORKING.ordinal());
		working.putExtra("mediatype", Types.MediaType.VIDEO);
		ans.systemEvent(working);
		ans.await("deferral", () -> ans.handler.deferred);

		Intent resting = new Intent("lanverio.intent.action.STATE");
		resting.putExtra("package", "com.example.partner");
		resting.putExtra("state", AgentState.RESTING.ordinal());
		ans.systemEvent(resting);
		ans.await("deferral ended", () -> !ans.handler.deferred);
		assertTrue(ans.handler.policy.isActive());
	}
}
