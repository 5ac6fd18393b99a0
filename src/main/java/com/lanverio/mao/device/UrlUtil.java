package com.lanverio.mao.device;

import org.apache.http.HttpHost;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static URL helpers: query parsing, host and port splitting, playlist checks and escaping. All
 * methods accept null and then return null (or false, or an empty map for parseQuery).
 */
public final class UrlUtil {

	private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
	private static final Pattern PRODUCT = Pattern.compile("^\\s*([^\\s;()]+)");
	private static final String ALLOWED = "-_.~!*'();:@&=+$,/?#[]%";

	private UrlUtil() {
	}

	/**
	 * Name/value pairs of the query of url, in order. A text without '?' is read as a bare query,
	 * e.g. "a=1&b=2". A fragment after '#' is not part of the query. Values are URL-decoded; a
	 * name without '=' maps to "".
	 */
	public static Map<String, String> parseQuery(String url) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (url == null) return map;
		String query = url;
		int q = query.indexOf('?');
		if (q >= 0) query = query.substring(q + 1);
		int f = query.indexOf('#');
		if (f >= 0) query = query.substring(0, f);
		for (String pair : query.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!map.containsKey(name)) map.put(name, decode(value));
		}
		return map;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	public static String getQueryParam(String url, String name) {
		return url == null ? null : parseQuery(url).get(name);
	}

	public static String getQueryParam(Map<String, String> query, String name) {
		return query == null ? null : query.get(name);
	}

	public static String getMapValue(Map<String, String> map, String key) {
		return map == null ? null : map.get(key);
	}

	/**
	 * Like getQueryParam, but the parameter name is matched without regard to case.
	 */
	public static String getParamIgnoringUrl(String url, String name) {
		if (url == null || name == null) return null;
		for (Map.Entry<String, String> e : parseQuery(url).entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		}
		return null;
	}

	/**
	 * The query and any query-like parts of the fragment as one query text, e.g.
	 * "http://h/p?a=1#b=2" gives "a=1&b=2" and "http://h/p#!id=3" gives "!id=3".
	 */
	public static String joinFragmentQueries(String url) {
		if (url == null) return null;
		int q = url.indexOf('?');
		int f = url.indexOf('#');
		int start = q < 0 ? f : (f < 0 ? q : Math.min(q, f));
		if (start < 0) return "";
		String rest = url.substring(start + 1);
		if (rest.startsWith("!")) rest = rest.substring(1);
		return rest.replace('?', '&').replace('#', '&');
	}

	/**
	 * The url without its query and fragment.
	 */
	public static String stripQuery(String url) {
		if (url == null) return null;
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) end = q;
		int f = url.indexOf('#');
		if (f >= 0 && f < end) end = f;
		return url.substring(0, end);
	}

	/**
	 * {host, port} of url, or {host} when it names no port. The scheme, user info, path, query
	 * and fragment are dropped. Returns null when there is no host.
	 */
	public static String[] splitHostPort(String url) {
		if (url == null) return null;
		String s = url.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0) s = s.substring(scheme + 3);
		int end = s.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end) end = i;
		}
		s = s.substring(0, end);
		int at = s.lastIndexOf('@');
		if (at >= 0) s = s.substring(at + 1);
		if (s.length() == 0) return null;
		if (s.startsWith("[")) {
			int close = s.indexOf(']');
			if (close > 0) {
				String host = s.substring(1, close);
				String rest = s.substring(close + 1);
				return rest.startsWith(":") && rest.length() > 1 ? new String[] { host, rest.substring(1) } : new String[] { host };
			}
		}
		int colon = s.lastIndexOf(':');
		if (colon >= 0 && s.indexOf(':') == colon) {
			String host = s.substring(0, colon);
			String port = s.substring(colon + 1);
			if (host.length() == 0) return null;
			return port.length() > 0 ? new String[] { host, port } : new String[] { host };
		}
		return new String[] { s };
	}

	/**
	 * Host, port (-1 when not given or not a number) and scheme ("http" when not given) of url.
	 * Returns null when there is no host.
	 */
	public static HttpHost parseHost(String url) {
		String[] hostPort = splitHostPort(url);
		if (hostPort == null) return null;
		String scheme = "http";
		int sep = url.indexOf("://");
		if (sep > 0) scheme = url.substring(0, sep).trim().toLowerCase();
		int port = -1;
		if (hostPort.length > 1) {
			try {
				port = Integer.parseInt(hostPort[1]);
			} catch (NumberFormatException e) {
				port = -1;
			}
		}
		return new HttpHost(hostPort[0], port, scheme);
	}

	/**
	 * True when the path of url ends with ".m3u8" (an HLS playlist), in any case.
	 */
	public static boolean isM3u8Playlist(String url) {
		if (url == null) return false;
		return stripQuery(url).toLowerCase().endsWith(".m3u8");
	}

	/**
	 * True for an HLS playlist whose path names a VOD stream ("vod" in any case).
	 */
	public static boolean isVodPlaylist(String url) {
		if (!isM3u8Playlist(url)) return false;
		return stripQuery(url).toLowerCase().contains("vod");
	}

	/**
	 * Percent-encodes, as UTF-8, every character that may not stand in a URL. Characters allowed
	 * in a URL, '%' included, are kept, so an already escaped text stays as it is.
	 */
	public static String escapeIllegalChars(String text) {
		if (text == null) return null;
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ALLOWED.indexOf(c) >= 0) {
				b.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < text.length()) end++;
				try {
					for (byte x : text.substring(i, end).getBytes("UTF-8")) {
						b.append('%').append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)))
								.append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
					}
				} catch (UnsupportedEncodingException e) {
					b.append(c);
				}
				i = end - 1;
			}
		}
		return b.toString();
	}

	/**
	 * The host of url, or "http_ip_address" when the host is a numeric IPv4 address.
	 */
	public static String extractDomain(String url) {
		String[] hostPort = splitHostPort(url);
		if (hostPort == null) return null;
		return IPV4.matcher(hostPort[0]).matches() ? "http_ip_address" : hostPort[0];
	}

	/**
	 * The first product token of a User-Agent header, e.g. "stagefright/1.2" from
	 * "stagefright/1.2 (Linux;Android 4.4)". Null when the header starts with no token.
	 */
	public static String extractUserAgent(String userAgent) {
		if (userAgent == null) return null;
		Matcher m = PRODUCT.matcher(userAgent);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The first max characters of text followed by "..." when it is longer.
	 */
	public static String truncate(String text, int max) {
		if (text == null || text.length() <= max) return text;
		return text.substring(0, max) + "...";
	}
}
