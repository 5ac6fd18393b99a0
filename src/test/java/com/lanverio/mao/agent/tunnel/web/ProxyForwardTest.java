package com.lanverio.mao.agent.tunnel.web;

import static org.junit.Assert.assertEquals;

import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport.Reply;
import com.lanverio.mao.service.AgentX;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The agent's server forwards a request for a remote URL to the origin and hands
 * back its status, headers and body; an unreachable origin gives 500; CONNECT answers 200 and
 * relays bytes both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyForwardTest {

	private ServiceController<AgentX> service;
	private HttpServer origin;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.reset();
		service = ProxyTestSupport.start(null);
	}

	@After
	public void tearDown() {
		if (origin != null) {
			origin.stop(0);
		}
		ProxyTestSupport.finish(service);
	}

	@Test
	public void forwardsToTheOriginAndGives500WhenItIsDown() throws Exception {
		origin = ProxyTestSupport.origin(ex -> {
			ex.getResponseHeaders().add("X-Origin", "yes " + ex.getRequestURI());
			ProxyTestSupport.answer(ex, 201, "text/plain", "from origin".getBytes(StandardCharsets.UTF_8));
		});
		ServerSocket agent = service.get().getAgent().getServerSockets()[0];
		String url = "http://127.0.0.1:" + ProxyTestSupport.port(origin) + "/a/b?c=1";

		Reply reply = ProxyTestSupport.send(agent, "GET " + url + " HTTP/1.1",
				"Host: 127.0.0.1:" + ProxyTestSupport.port(origin));
		assertEquals(201, reply.status);
		assertEquals("yes /a/b?c=1", reply.headers.get("x-origin"));
		assertEquals("from origin", reply.text());

		int downPort = ProxyTestSupport.port(origin);
		origin.stop(0);
		origin = null;
		Reply down = ProxyTestSupport.send(agent, "GET http://127.0.0.1:" + downPort + "/x HTTP/1.1",
				"Host: 127.0.0.1:" + downPort);
		assertEquals(500, down.status);
	}

	@Test
	public void connectRelaysBothWays() throws Exception {
		try (ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = echo.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					byte[] b = new byte[5];
					int n = in.readNBytes(b, 0, 5);
					out.write(("echo:" + new String(b, 0, n, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} catch (Exception ignore) {
				}
			});
			t.start();
			ServerSocket agent = service.get().getAgent().getServerSockets()[0];
			try (Socket s = new Socket(agent.getInetAddress(), agent.getLocalPort())) {
				s.setSoTimeout(30000);
				String target = "127.0.0.1:" + echo.getLocalPort();
				s.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				InputStream in = s.getInputStream();
				String status = ProxyTestSupport.line(in);
				assertEquals("HTTP/1.1 200 Connection established", status);
				while (!ProxyTestSupport.line(in).isEmpty()) {
				}
				s.getOutputStream().write("hello".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				assertEquals("echo:hello", new String(in.readNBytes(10), StandardCharsets.ISO_8859_1));
			}
			t.join(10000);
		}
	}
}
