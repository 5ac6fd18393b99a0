package com.lanverio.mao.agent.tunnel.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.device.ServerUrl;
import com.lanverio.mao.service.AgentReceiver;
import com.lanverio.mao.service.AgentX;
import com.lanverio.standin.StandInTestSupport;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the real agent service (AgentX) with its local server, an origin server on 127.0.0.1
 * started by the test, and a raw HTTP client for the agent's sockets.
 */
public final class ProxyTestSupport {

	private ProxyTestSupport() {
	}

	/** Fresh process state; the X102 socket gets a free port so parallel runs don't collide. */
	public static Application reset() throws Exception {
		AppStoresTestSupport.resetStores();
		StandInTestSupport.down();
		Application app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		try (ServerSocket free = new ServerSocket(0)) {
			AppPreferences.putInt(app, "AX102", free.getLocalPort());
		}
		return app;
	}

	/**
	 * Builds AgentX (onCreate) and waits until its engine has started: the run-time AgentReceiver,
	 * registered as the last step of ServiceComponent.startAgent, is there.
	 */
	public static ServiceController<AgentX> start(Intent intent) throws Exception {
		final int before = agentReceivers();
		ServiceController<AgentX> service = Robolectric.buildService(AgentX.class, intent).create();
		await("agent started", () -> agentReceivers() > before);
		return service;
	}

	private static int agentReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof AgentReceiver) {
				n++;
			}
		}
		return n;
	}

	public static void finish(ServiceController<AgentX> service) {
		if (service != null) {
			service.destroy();
		}
		System.clearProperty(ServerUrl.SETTING);
	}

	/** The booster's mobile route (HIPRI) comes up or goes down, with the connectivity broadcast. */
	public static void mobileRoute(Application app, boolean up) {
		NetworkInfo hipri = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, hipri);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, hipri));
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 30_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out: " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** An origin server on 127.0.0.1 (system-chosen port) with one handler for every path. */
	public static HttpServer origin(HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static int port(HttpServer server) {
		return server.getAddress().getPort();
	}

	/** A parsed HTTP response: status code, headers (lower-case names), body. */
	public static final class Reply {
		public int status;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body;

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** Sends one request (given as text, CRLF added) to a server socket and reads the reply to EOF. */
	public static Reply send(ServerSocket server, String... lines) throws Exception {
		try (Socket s = new Socket(server.getInetAddress(), server.getLocalPort())) {
			s.setSoTimeout(120000);
			StringBuilder sb = new StringBuilder();
			for (String l : lines) {
				sb.append(l).append("\r\n");
			}
			sb.append("\r\n");
			s.getOutputStream().write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
			s.getOutputStream().flush();
			return read(s.getInputStream());
		}
	}

	public static Reply read(InputStream in) throws Exception {
		Reply r = new Reply();
		String status = line(in);
		r.status = Integer.parseInt(status.split(" ")[1]);
		for (String l = line(in); !l.isEmpty(); l = line(in)) {
			int c = l.indexOf(':');
			r.headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			for (int n = Integer.parseInt(line(in).trim(), 16); n > 0; n = Integer.parseInt(line(in).trim(), 16)) {
				body.write(in.readNBytes(n));
				line(in);
			}
		} else if (r.headers.containsKey("content-length")) {
			body.write(in.readNBytes(Integer.parseInt(r.headers.get("content-length"))));
		} else {
			body.write(in.readAllBytes());
		}
		r.body = body.toByteArray();
		return r;
	}

	public static String line(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new java.io.EOFException("after " + sb);
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Writes a fixed reply from an origin handler. */
	public static void answer(com.sun.net.httpserver.HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
