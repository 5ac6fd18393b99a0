package com.lanverio.mao.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device policy query posts the device to the policy server (the stand-in),
 * stores the boost mode (B050) and APN type (B051), and on the next day asks with the ETag.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePolicyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AgentConfig.initialize(RuntimeEnvironment.getApplication());
		server = StandInTestSupport.start(folder.newFolder("data"), "policy.json",
				"{\"version\":\"7\",\"models\":{\"*\":{\"BBMode\":\"BB\",\"BBType\":\"HIPRI\"},"
						+ "\"robolectric\":{\"BBMode\":\"AB\",\"BBType\":\"DUN\"}}}");
	}

	@After
	public void tearDown() {
		StandInTestSupport.stop(server);
	}

	@Test
	public void policyReplyIsStoredAndTheNextDayAsksWithItsETag() throws Exception {
		BbPolicy.startPolicyQuery();
		StandInTestSupport.await("policy stored", () -> AgentPrefs.getTimeB042() > 0);
		assertEquals("AB", AgentPrefs.getModeB050());
		assertEquals(BbMode.AB, BbPolicy.getMode());
		assertEquals(ConnectivityManager.TYPE_MOBILE_DUN, BbPolicy.getStoredType());
		List<StandInServer.Received> asked = StandInTestSupport.on(server, "ifront.example");
		assertEquals(1, asked.size());
		assertEquals("POST", asked.get(0).method);
		assertNull(asked.get(0).ifNoneMatch);
		JSONObject device = new JSONObject(asked.get(0).body);
		assertEquals("robolectric", device.getString("model"));
		assertEquals("com.lanverio.cleanwifi", device.getString("agentPackage"));
		String etag = AgentPrefs.getTextB041();

		// the same day: no new query
		BbPolicy.startPolicyQuery();
		// the next day: the query carries the ETag, the server answers 304 and the values stay
		AgentPrefs.setTimeB042(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		BbPolicy.startPolicyQuery();
		StandInTestSupport.await("second query", () -> StandInTestSupport.on(server, "ifront.example").size() == 2);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(2, StandInTestSupport.on(server, "ifront.example").size());
		StandInServer.Received second = StandInTestSupport.on(server, "ifront.example").get(1);
		assertEquals(etag, second.ifNoneMatch);
		assertEquals(304, second.status);
		assertEquals("AB", AgentPrefs.getModeB050());
		assertEquals(ConnectivityManager.TYPE_MOBILE_DUN, BbPolicy.getStoredType());
		// the policy's ETag is not handed to the partner-app list's key
		assertEquals("", AgentPrefs.getTextB033());
	}
}
