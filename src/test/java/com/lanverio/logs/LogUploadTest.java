package com.lanverio.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanverio.mao.device.ServerUrl;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Queued log rows are posted as one JSON array to the log collector (the
 * stand-in) when flushed; a 200 clears them, an error keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;

	@After
	public void tearDown() {
		StandInTestSupport.stop(server);
	}

	private static LogCache queueTwo() {
		Application app = RuntimeEnvironment.getApplication();
		LogCache cache = new LogCache(app, "CWDUCLog01", "DailyUC");
		for (int i = 1; i <= 2; i++) {
			LogRecord record = new LogRecord();
			record.put("actLogVer", i);
			record.put("appList", "com.example.a");
			cache.insert(record);
		}
		assertEquals(2, cache.count());
		return cache;
	}

	@Test
	public void flushPostsTheRowsAndA200ClearsThem() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "logs.json", "{\"apps\":[\"CWDUCLog01\"]}");
		LogCache cache = queueTwo();
		cache.flush();
		StandInTestSupport.await("upload done", () -> !cache.uploading && cache.count() == 0);
		List<StandInServer.Received> posts = StandInTestSupport.on(server, "promote.example");
		assertEquals(1, posts.size());
		assertEquals("/test/logs/CWDUCLog01", posts.get(0).path);
		JSONArray rows = new JSONArray(posts.get(0).body);
		assertEquals(2, rows.length());
		assertEquals("2", rows.getJSONObject(1).getString("actLogVer"));
	}

	@Test
	public void anErrorReplyOrNoServerKeepsTheRows() throws Exception {
		// the collector does not take this app's logs
		server = StandInTestSupport.start(folder.newFolder("data"), "logs.json", "{\"apps\":[]}");
		LogCache cache = queueTwo();
		cache.flush();
		StandInTestSupport.await("error reply", () -> !cache.uploading && StandInTestSupport.on(server, "promote.example").size() == 1);
		assertEquals(404, StandInTestSupport.on(server, "promote.example").get(0).status);
		assertEquals(2, cache.count());

		StandInTestSupport.stop(server);
		server = null;
		StandInTestSupport.down();
		cache.flush();
		StandInTestSupport.await("failed upload", () -> !cache.uploading);
		assertEquals(2, cache.count());
	}

	@Test
	public void rowsQueuedWhileAnUploadIsOnTheWayStayAfterItsA200() throws Exception {
		// A collector that holds its 200 until the test lets it answer.
		CountDownLatch posted = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		collector.createContext("/", exchange -> {
			posted.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		collector.start();
		System.setProperty(ServerUrl.SETTING, "127.0.0.1:" + collector.getAddress().getPort());
		try {
			LogCache cache = queueTwo();
			cache.flush();
			assertTrue(posted.await(15, TimeUnit.SECONDS));
			LogRecord late = new LogRecord();
			late.put("actLogVer", 3);
			cache.insert(late);
			answer.countDown();
			StandInTestSupport.await("upload done", () -> !cache.uploading);
			assertEquals(1, cache.count());
		} finally {
			collector.stop(0);
		}
	}
}
