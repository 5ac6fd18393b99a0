package com.lanverio.mao.agent.tunnel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport.Reply;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.service.AgentX;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * With the booster's prefs on (AX108, no AX109 size caps), a body of 2 MiB or more
 * goes through the chunk buffer; when the origin's stream breaks, the rest is fetched with HTTP
 * Range requests and put back in order, so the client gets the exact bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterTest.SleepingClock.class)
public class BoosterTest {

	/**
	 * The booster paces its readers with SystemClock.sleep (100 ms polls, up to 300 of them) and
	 * retries with delayed tasks; the paused-looper clock would return at once, so here sleeping
	 * takes real time and moves the clock on, as on a device.
	 */
	@Implements(SystemClock.class)
	public static class SleepingClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
				ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The device's side of the legacy mobile route (before Android 6 it answered these calls; from
	 * target SDK 23 on the platform throws): a request or release is accepted, and the route's
	 * network then comes up or goes down with a connectivity broadcast.
	 */
	@Implements(ConnectivityManager.class)
	public static class LegacyRoutes extends ShadowConnectivityManager {
		@Implementation
		protected int startUsingNetworkFeature(int networkType, String feature) {
			return 1;
		}

		@Implementation
		protected int stopUsingNetworkFeature(int networkType, String feature) {
			return 1;
		}
	}

	private Application app;
	private ServiceController<AgentX> service;
	private HttpServer origin;
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private ExecutorService pool;
	private InetAddress wifiAddress;
	private final List<String> fromWhole = new CopyOnWriteArrayList<>();
	private final List<String> fromRange = new CopyOnWriteArrayList<>();
	private ProxyController proxy;
	private Reply got;

	@Before
	public void setUp() throws Exception {
		app = ProxyTestSupport.reset();
		wifiAddress = InetAddress.getByName("127.0.0.3");
	}

	@After
	public void tearDown() {
		if (origin != null) {
			origin.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		ProxyTestSupport.finish(service);
	}

	@Test
	public void largeBodyArrivesByteIdenticalThroughRangeChunks() throws Exception {
		final byte[] body = new byte[3 * 1024 * 1024];
		new Random(14).nextBytes(body);
		origin = ProxyTestSupport.origin(ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = 0;
			int to = body.length - 1;
			if (range != null) {
				ranges.add(range);
				String[] r = range.substring("bytes=".length()).split("-", -1);
				from = Integer.parseInt(r[0]);
				if (!r[1].isEmpty()) {
					to = Math.min(to, Integer.parseInt(r[1]));
				}
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			}
			ex.getResponseHeaders().add("Content-Type", "video/mp4");
			ex.getResponseHeaders().add("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			OutputStream out = ex.getResponseBody();
			try {
				// the first, whole-body answer breaks off after 1 MiB
				out.write(body, from, range == null ? 1024 * 1024 : to - from + 1);
				out.flush();
			} catch (java.io.IOException closedByClient) {
			}
			ex.close();
		});

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
		// the booster's prefs as the debug settings' big-file switch writes them
		AppPreferences.putBoolean(app, "AX108", true);
		for (int i = 0; i < 4; i++) {
			AppPreferences.putInt(app, "AX109" + i, 0);
		}

		service = ProxyTestSupport.start(null);
		Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		up.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiUp);
		app.sendBroadcast(up);

		ServerSocket agent = service.get().getAgent().getServerSockets()[0];
		String url = "http://127.0.0.1:" + ProxyTestSupport.port(origin) + "/movie.mp4";
		Reply reply = ProxyTestSupport.send(agent, "GET " + url + " HTTP/1.1",
				"Host: 127.0.0.1:" + ProxyTestSupport.port(origin));
		assertEquals(200, reply.status);
		assertEquals(body.length, reply.body.length);
		assertArrayEquals(body, reply.body);
		assertTrue(ranges.toString(), !ranges.isEmpty() && ranges.get(0).startsWith("bytes=1048576-"));
	}

	/**
	 * The two network types: the download starts on mobile (Wi-Fi down), Wi-Fi joins before the
	 * origin answers, and the booster keeps the first 512 KiB on the mobile stream and asks the
	 * rest with a Range request on Wi-Fi, bound to the Wi-Fi address NetMonitor reports. The origin
	 * listens on 127.0.0.2 (a loopback address that is not named as local), Wi-Fi's address is
	 * 127.0.0.3, so the origin sees which network each request came over.
	 */
	private byte[] boostOverBothNetworks() throws Exception {
		final byte[] body = new byte[3 * 1024 * 1024];
		new Random(15).nextBytes(body);
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch wifiUp = new CountDownLatch(1);
		pool = Executors.newCachedThreadPool();
		origin = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0), 0);
		origin.setExecutor(pool);
		origin.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			String from = ex.getRemoteAddress().getAddress().getHostAddress();
			int start = 0;
			if (range == null) {
				fromWhole.add(from);
				asked.countDown();
				try {
					// held until the test has seen Wi-Fi allowed (a loaded machine may take seconds),
					// below the agent's 20 s read timeout
					wifiUp.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else {
				ranges.add(range);
				fromRange.add(from);
				start = Integer.parseInt(range.substring("bytes=".length()).split("-", -1)[0]);
				ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
			}
			ex.getResponseHeaders().add("Content-Type", "video/mp4");
			ex.getResponseHeaders().add("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
			try {
				OutputStream out = ex.getResponseBody();
				out.write(body, start, body.length - start);
				out.flush();
			} catch (java.io.IOException closedByClient) {
			}
			ex.close();
		});
		origin.start();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
		// the booster's mobile route type (B051, HIPRI) is up already, so the boost starts without
		// the legacy startUsingNetworkFeature, which throws from target SDK 23 on
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
		shadowOf(cm).setActiveNetworkInfo(mobileUp);
		AppPreferences.putBoolean(app, "AX108", true);
		for (int i = 0; i < 4; i++) {
			AppPreferences.putInt(app, "AX109" + i, 0);
		}

		service = ProxyTestSupport.start(null);
		Intent mobile = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		mobile.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobileUp);
		app.sendBroadcast(mobile);
		proxy = ((com.lanverio.mao.agent.AgentManager) service.get().getAgent()).getWebServer().getWebConnector();
		final DownloadNetworkController policy = proxy.dataMonitor;
		ProxyTestSupport.await("mobile only", () -> policy.isAllowedStrict(0) && !policy.isAllowed(1));

		final ServerSocket agent = service.get().getAgent().getServerSockets()[0];
		final String host = "127.0.0.2:" + ProxyTestSupport.port(origin);
		Future<Reply> reply = pool.submit(() -> ProxyTestSupport.send(agent,
				"GET http://" + host + "/movie.mp4 HTTP/1.1", "Host: " + host));
		ProxyTestSupport.await("origin asked", () -> asked.getCount() == 0);

		// Wi-Fi joins while the origin has not answered yet
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setInetAddress(wifiAddress);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo wifiOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOn);
		Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		up.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiOn);
		app.sendBroadcast(up);
		ProxyTestSupport.await("wifi allowed", () -> policy.isAllowed(1));
		wifiUp.countDown();

		ProxyTestSupport.await("reply", reply::isDone);
		got = reply.get();
		assertEquals(200, got.status);
		return body;
	}

	@Test
	public void chunksGoOverMobileAndWifiAndArriveInOrder() throws Exception {
		byte[] body = boostOverBothNetworks();
		assertEquals(body.length, got.body.length);
		assertArrayEquals(body, got.body);
		// the whole-body request went over mobile (not bound to Wi-Fi's address) ...
		assertEquals(1, fromWhole.size());
		assertTrue(fromWhole.toString(), !fromWhole.get(0).equals(wifiAddress.getHostAddress()));
		// ... and the rest after the first 512 KiB over Wi-Fi
		assertTrue(ranges.toString(), !ranges.isEmpty() && ranges.get(0).equals("bytes=524288-"));
		assertEquals(fromRange.toString(), wifiAddress.getHostAddress(), fromRange.get(0));
	}

	/**
	 * The boost's route coming up opens the day's booster summary (one boost), and its
	 * network going down after the release closes it with the mobile bytes the booster carried; a
	 * boosted request's time is counted to its response.
	 */
	@Test
	@Config(shadows = { SleepingClock.class, LegacyRoutes.class })
	public void boostIsCountedInTheDaySummary() throws Exception {
		byte[] body = boostOverBothNetworks();
		ProxyTestSupport.await("request recorded", () -> proxy.uploadStats.boostCount > 0);
		long time = proxy.uploadStats.totalTime;
		assertTrue("" + time, time >= 0 && time < 60000);
		// the route is released once Wi-Fi takes over, or 2 s after the last request; its network
		// then goes down
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		ProxyTestSupport.await("route released", () -> !proxy.networkState.isEnabled());
		ProxyTestSupport.mobileRoute(app, false);
		ProxyTestSupport.await("boost ended", () -> proxy.networkState.isDisabled());
		// The booster closes the day's summary after its state has changed.
		ProxyTestSupport.await("the day's summary closed", () -> {
			long[] closed = daySummary();
			return closed != null && closed[0] > 0 && closed[1] > 0;
		});
		long[] summary = daySummary();
		assertNotNull(summary);
		assertEquals(1, summary[0]);
		// the first 512 KiB came over mobile; while the boost runs, the booster may also move the
		// unread rest of the Wi-Fi request to mobile for a while, so it is at least that much
		assertTrue("" + summary[1], summary[1] >= 524288 && summary[1] < body.length);
	}

	/** The day's booster summary as { bbCount, xCellBytes }, or null while it has none or is being written. */
	private long[] daySummary() {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("xdailybbsummarydb.db").getPath(),
					null, SQLiteDatabase.OPEN_READONLY);
			try (Cursor c = db.rawQuery("SELECT bbCount, xCellBytes FROM bbsummary WHERE sdate = ?",
					new String[] { DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") })) {
				return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1) } : null;
			} finally {
				db.close();
			}
		} catch (RuntimeException busy) {
			return null;
		}
	}
}
