package com.lanverio.mao.device;

/**
 * The one setting that points the maker's server URLs at a stand-in on this machine. With the
 * system property "lanverio.servers" set to host:port (e.g. 127.0.0.1:8080), a URL on one of the
 * maker's hosts becomes http://host:port/original-host/path?query; without it the URL is returned
 * unchanged. Other hosts are never redirected.
 */
public final class ServerUrl {

	public static final String SETTING = "lanverio.servers";

	/**
	 * Every host of the maker that the code names.
	 */
	static final String[] HOSTS = { "promote.noticeboard.example", "promote.example", "config.example", "ifront.example",
			"cfront.service.example", "nes.service.example", "policy.example" };

	private ServerUrl() {
	}

	public static String of(String url) {
		String server = System.getProperty(SETTING);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		start += 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String host = url.substring(start, end);
		for (String known : HOSTS) {
			if (known.equalsIgnoreCase(host)) {
				String rest = url.substring(end);
				return "http://" + server + "/" + host + (rest.startsWith("/") ? rest : "/" + rest);
			}
		}
		return url;
	}
}
