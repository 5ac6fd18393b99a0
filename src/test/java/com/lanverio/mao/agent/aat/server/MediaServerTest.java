package com.lanverio.mao.agent.aat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport.Reply;
import com.lanverio.mao.service.AgentX;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Once the agent has started, its server answers on the system-chosen port (P001)
 * and on the AX102 port, serves the work folder's files with their content types, refuses paths
 * outside the folder or naming a service type (403), answers 404 for a missing file and greets an
 * empty path.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	private Application app;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = ProxyTestSupport.reset();
	}

	@After
	public void tearDown() {
		ProxyTestSupport.finish(service);
	}

	@Test
	public void servesWorkFolderFilesAndRefusesTheRest() throws Exception {
		service = ProxyTestSupport.start(null);
		ServerSocket[] sockets = service.get().getAgent().getServerSockets();
		assertEquals(2, sockets.length);
		assertEquals(AgentPrefs.getIndexP001(), sockets[0].getLocalPort());
		assertEquals(AppPreferences.getInt2(app, "AX102", -1), sockets[1].getLocalPort());

		File root = new File(app.getFilesDir(), "wwwroot");
		Files.write(new File(root, "list.m3u8").toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(app.getFilesDir(), "secret.ts").toPath(), new byte[] { 1 });
		String host = "Host: localhost:" + sockets[0].getLocalPort();

		Reply file = ProxyTestSupport.send(sockets[0], "GET /list.m3u8 HTTP/1.1", host);
		assertEquals(200, file.status);
		assertEquals("application/vnd.apple.mpegurl", file.headers.get("content-type"));
		assertEquals("#EXTM3U\n", file.text());

		Reply seg = ProxyTestSupport.send(sockets[1], "GET /list.m3u8 HTTP/1.1",
				"Host: localhost:" + sockets[1].getLocalPort());
		assertEquals(200, seg.status);

		assertEquals(404, ProxyTestSupport.send(sockets[0], "GET /missing.mp4 HTTP/1.1", host).status);
		assertEquals(403, ProxyTestSupport.send(sockets[0], "GET /../secret.ts HTTP/1.1", host).status);
		assertEquals(403, ProxyTestSupport.send(sockets[0], "GET /STREAM/list.m3u8 HTTP/1.1", host).status);

		Reply hello = ProxyTestSupport.send(sockets[0], "GET / HTTP/1.1", host);
		assertEquals(200, hello.status);
		assertTrue(hello.text(), hello.text().contains("Hey, there!"));
	}
}
