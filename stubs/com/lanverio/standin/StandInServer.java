/*
 * Stand-in for the maker's servers, which can't be had here: the notice board
 * (promote.noticeboard.example), the version and update-notes service (config.example), the device
 * policy (ifront.example), the partner-app list (cfront.service.example) and the log collector
 * (promote.example) and the Wi-Fi quality probe's download (nes.service.example). It serves them
 * over plain HTTP on 127.0.0.1 from the JSON data files of a
 * folder (default stubs/com/lanverio/standin/data), read on every request, and answers 404 where
 * the data hold nothing. Replies that the app AES-decrypts are encrypted with the app's own
 * AesCipher, as the protocol wants.
 *
 * The app reaches it through the setting of com.lanverio.mao.device.ServerUrl: the system property
 * lanverio.servers=127.0.0.1:<port> turns http(s)://<maker host>/<path> into
 * http://127.0.0.1:<port>/<maker host>/<path>. Requests are routed on host and path prefix; a new
 * endpoint is one more route(...) line in the constructor.
 *
 * By hand (from /work/main, after a build, with android-all on the class path for org.json and
 * android.util.Base64):
 *   java -cp target/classes:<android-all jar> com.lanverio.standin.StandInServer [port] [data folder]
 */
package com.lanverio.standin;

import com.lanverio.mao.device.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

	/** One request as it came in; the log collector's stored batches are the bodies of its POSTs. */
	public static final class Received {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final String ifNoneMatch;
		public final String body;
		public final int status;

		Received(String method, String host, String path, Map<String, String> query, String ifNoneMatch, String body, int status) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.ifNoneMatch = ifNoneMatch;
			this.body = body;
			this.status = status;
		}
	}

	/** What an endpoint answers: status, body (may be null) and an ETag (may be null). */
	static final class Reply {
		final int status;
		final String body;
		final String etag;
		/** Extra reply headers (name, value, ...); the Wi-Fi probe's Set-Cookie goes here. */
		final String[] headers;

		Reply(int status, String body, String etag) {
			this(status, body, etag, new String[0]);
		}

		Reply(int status, String body, String etag, String... headers) {
			this.status = status;
			this.body = body;
			this.etag = etag;
			this.headers = headers;
		}
	}

	/** One endpoint: method, path below the host, query, If-None-Match and body in; a reply out. */
	interface Endpoint {
		Reply serve(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception;
	}

	public static final String DEFAULT_DATA = "stubs/com/lanverio/standin/data";

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	private final List<Received> received = new ArrayList<Received>();

	public StandInServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		route("promote.noticeboard.example", "/post/api/latest", this::latestNotices);
		route("promote.noticeboard.example", "/post/api/", this::noticePage);
		route("config.example", "/apis/config/versions/", this::version);
		route("config.example", "/apis/config/update/", this::updateNotes);
		route("ifront.example", "/apis/v2/config/parameters", this::devicePolicy);
		route("cfront.service.example", "/apis/config/agent/auth", this::partnerApps);
		route("promote.example", "/test/logs/", this::logs);
		route("nes.service.example", "/bget.php", this::probe);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new Dispatcher());
		server.setExecutor(executor);
	}

	/** Adds an endpoint; the longest matching path prefix of a host wins. */
	void route(String host, String pathPrefix, Endpoint endpoint) {
		routes.put(host + pathPrefix, endpoint);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the setting lanverio.servers. */
	public String address() {
		return "127.0.0.1:" + getPort();
	}

	public synchronized List<Received> received() {
		return new ArrayList<Received>(received);
	}

	private synchronized void record(Received r) {
		received.add(r);
	}

	private final class Dispatcher implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String method = exchange.getRequestMethod();
			String full = exchange.getRequestURI().getRawPath();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
			int slash = full.indexOf('/', 1);
			String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
			String path = slash < 0 ? "/" : full.substring(slash);
			Map<String, String> query = parseQuery(rawQuery);

			Endpoint endpoint = null;
			String best = "";
			for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
				String key = e.getKey();
				if ((host + path).startsWith(key) && key.length() > best.length()) {
					best = key;
					endpoint = e.getValue();
				}
			}
			Reply reply;
			try {
				reply = endpoint == null ? new Reply(404, null, null)
						: endpoint.serve(method, path.substring(best.length() - host.length()), query, ifNoneMatch, body);
			} catch (Exception e) {
				reply = new Reply(500, String.valueOf(e), null);
			}
			record(new Received(method, host, path, query, ifNoneMatch, body, reply.status));

			byte[] out = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			if (reply.etag != null) {
				exchange.getResponseHeaders().set("ETag", reply.etag);
			}
			for (int i = 0; i + 1 < reply.headers.length; i += 2) {
				exchange.getResponseHeaders().add(reply.headers[i], reply.headers[i + 1]);
			}
			boolean noBody = reply.status == 304 || "HEAD".equals(method);
			exchange.sendResponseHeaders(reply.status, noBody ? -1 : out.length);
			if (!noBody) {
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
			exchange.close();
		}
	}

	// ---------------------------------------------------------------- notice board

	/** notices.json: {"limit":n,"notices":[{id,category,package,language,title,...}]} */
	private List<JSONObject> matchingNotices(Map<String, String> query) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject data = readJson("notices.json");
		if (data == null) {
			return list;
		}
		JSONArray notices = data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			if (same(query.get("package"), n.optString("package")) && same(query.get("category"), n.optString("category"))
					&& same(query.get("language"), n.optString("language"))) {
				list.add(n);
			}
		}
		// newest first
		list.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
		return list;
	}

	private Reply latestNotices(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		List<JSONObject> list = matchingNotices(query);
		if (list.isEmpty()) {
			return new Reply(404, null, null);
		}
		JSONArray ids = new JSONArray();
		for (JSONObject n : list) {
			ids.put(n.getInt("id"));
		}
		return new Reply(200, new JSONObject().put("data", ids).toString(), null);
	}

	private Reply noticePage(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		if (!path.isEmpty()) {
			return new Reply(404, null, null);
		}
		List<JSONObject> list = matchingNotices(query);
		JSONObject data = readJson("notices.json");
		int limit = data == null ? 10 : data.optInt("limit", 10);
		int page = parseInt(query.get("page"), 1);
		int totalPage = (list.size() + limit - 1) / limit;
		if (list.isEmpty() || page < 1 || page > totalPage) {
			return new Reply(404, null, null);
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
			items.put(list.get(i));
		}
		JSONObject reply = new JSONObject().put("total_count", list.size()).put("total_page", totalPage)
				.put("current_page", page).put("last_page", totalPage).put("limit", limit).put("data", items);
		return new Reply(200, reply.toString(), null);
	}

	// ---------------------------------------------------------------- versions and update notes

	/** versions.json: {"<package>":{packageName,releaseDate,expireDate,version,versionCode,forceUpdate}} */
	private Reply version(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		JSONObject data = readJson("versions.json");
		JSONObject entry = data == null ? null : data.optJSONObject(path);
		if (entry == null) {
			return new Reply(404, null, null);
		}
		return encrypted(new JSONObject().put("code", 200).put("result", entry), null);
	}

	/** updates.json: {"<package>":{"<language>":[{releaseDate,expireDate,version,versionCode,updateMsg}]}}; notes above ?ver. */
	private Reply updateNotes(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		String[] parts = path.split("/");
		JSONObject data = readJson("updates.json");
		JSONObject pkg = data == null || parts.length != 2 ? null : data.optJSONObject(parts[0]);
		JSONArray notes = pkg == null ? null : pkg.optJSONArray(parts[1]);
		int ver = parseInt(query.get("ver"), 0);
		JSONArray result = new JSONArray();
		for (int i = 0; notes != null && i < notes.length(); i++) {
			if (notes.getJSONObject(i).getInt("versionCode") > ver) {
				result.put(notes.getJSONObject(i));
			}
		}
		if (result.length() == 0) {
			return new Reply(404, null, null);
		}
		return encrypted(new JSONObject().put("code", 200).put("result", result), null);
	}

	// ---------------------------------------------------------------- device policy

	/** policy.json: {"version":"..","models":{"<model prefix>":{"BBMode":..,"BBType":..},"*":{..}}} */
	private Reply devicePolicy(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		JSONObject data = readJson("policy.json");
		if (!"POST".equals(method) || !"bbmode".equals(query.get("name")) || data == null) {
			return new Reply(404, null, null);
		}
		String model = new JSONObject(body).optString("model", "");
		JSONObject models = data.getJSONObject("models");
		JSONObject result = null;
		String best = null;
		for (java.util.Iterator<String> it = models.keys(); it.hasNext();) {
			String prefix = it.next();
			boolean match = "*".equals(prefix) ? best == null : model.startsWith(prefix) && (best == null || "*".equals(best) || prefix.length() > best.length());
			if (match) {
				best = prefix;
				result = models.getJSONObject(prefix);
			}
		}
		if (result == null) {
			return new Reply(404, null, null);
		}
		return encrypted(new JSONObject().put("code", 200).put("version", data.optString("version", "1")).put("result", result), ifNoneMatch);
	}

	// ---------------------------------------------------------------- partner-app list

	/** applimit.json: {"<agent package>":[{packageName,beginDate,expireDate,minVersionCode,maxVersionCode,apiKey}]} */
	private Reply partnerApps(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		JSONObject data = readJson("applimit.json");
		if (!"POST".equals(method) || data == null) {
			return new Reply(404, null, null);
		}
		JSONArray list = data.optJSONArray(new JSONObject(body).optString("agentName", ""));
		if (list == null) {
			return new Reply(404, null, null);
		}
		return encrypted(new JSONObject().put("code", 200).put("appList", list), ifNoneMatch);
	}

	// ---------------------------------------------------------------- log collector

	/** logs.json: {"apps":["<appId>",...]}; a POSTed JSON array for a known app id is taken with 200. */
	private Reply logs(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		JSONObject data = readJson("logs.json");
		JSONArray apps = data == null ? new JSONArray() : data.optJSONArray("apps");
		boolean known = false;
		for (int i = 0; apps != null && i < apps.length(); i++) {
			known |= apps.getString(i).equals(path);
		}
		if (!"POST".equals(method) || !known) {
			return new Reply(404, null, null);
		}
		try {
			new JSONArray(body);
		} catch (JSONException e) {
			return new Reply(400, null, null);
		}
		return new Reply(200, "{\"code\":200}", null);
	}

	// ---------------------------------------------------------------- Wi-Fi quality probe

	/**
	 * The download the app's Wi-Fi probe measures (nes.service.example/bget.php). As the real
	 * target, it answers with a cookie whose value names "directsrc"; a captive portal would not.
	 * probe.json (optional): {"status":200,"bytes":65536,"delayMs":0,"cookie":true} sets the
	 * status, the size of the download, a wait before answering (a slow network) and whether the
	 * cookie is sent.
	 */
	private Reply probe(String method, String path, Map<String, String> query, String ifNoneMatch, String body) throws Exception {
		JSONObject data = readJson("probe.json");
		if (data == null) {
			data = new JSONObject();
		}
		long delay = data.optLong("delayMs", 0);
		if (delay > 0) {
			Thread.sleep(delay);
		}
		int status = data.optInt("status", 200);
		StringBuilder download = new StringBuilder();
		for (int i = data.optInt("bytes", 65536); i > 0; i--) {
			download.append((char) ('a' + i % 26));
		}
		if (!data.optBoolean("cookie", true)) {
			return new Reply(status, download.toString(), null);
		}
		return new Reply(status, download.toString(), null, "Set-Cookie", "directsrc=" + query.get("num") + "; Path=/");
	}

	// ---------------------------------------------------------------- helpers

	/** The AES hex text of a JSON reply, with an ETag of its content; 304 when the client has it. */
	private static Reply encrypted(JSONObject reply, String ifNoneMatch) throws Exception {
		String text = reply.toString();
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder etag = new StringBuilder("\"");
		for (int i = 0; i < 8; i++) {
			etag.append(String.format("%02x", digest[i]));
		}
		etag.append('"');
		if (etag.toString().equals(ifNoneMatch)) {
			return new Reply(304, null, etag.toString());
		}
		return new Reply(200, AesCipher.encrypt(text), etag.toString());
	}

	private JSONObject readJson(String name) throws IOException, JSONException {
		File f = new File(dataDir, name);
		if (!f.isFile()) {
			return null;
		}
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	private static boolean same(String asked, String value) {
		return asked == null || asked.equals(value);
	}

	private static int parseInt(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		StandInServer s = new StandInServer(data, port);
		s.start();
		System.out.println("Stand-in for the maker's servers on http://" + s.address() + "/ serving " + data.getAbsolutePath());
		System.out.println("Point the app at it with -D" + "lanverio.servers" + "=" + s.address());
	}
}
