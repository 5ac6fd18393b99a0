/*
 * Fetches a page over HTTP and picks one stream URL out of its text. extractStreamUrl keeps the
 * quoted tokens that are http URLs carrying id= and itag= parts, unescapes them, narrows them to
 * one id if asked, and then chooses one by itag. fetchPage supplies the page text and uses
 * five-second timeouts.
 */
package com.lanverio.mao.device;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.lanverio.mao.exception.AgentException;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

public final class PageDownloader {

	public static String extractStreamUrl(final String page, String id, String itag) throws AgentException {
		
		// Splitting on double quotes puts each quoted value in its own token. Tokens that fail any
		// test are set to null so that later loops skip them.
		String[] list = page.split("\"");
		int valid = 0;
		for (int i = 0; i < list.length; i++) {
			if ((list[i] != null)) {
				if (list[i].startsWith("http:")) {
					if (list[i].contains("id=")) {
						if (list[i].contains("itag=")) {
							// First turns the escaped ampersand sequence into "&", then removes
							// every remaining backslash.
							list[i] = list[i].replace("\\\\u0026", "&");
							list[i] = list[i].replace("\\", "");
							valid++;
							continue;
						}
					}
				}
			}
			list[i] = null;
		}
		if (valid <= 0) {
			String temp;
			int len = page.length();
			if (10 < len) {
				temp = page.substring(len - 10, len);
			} else {
				temp = page;
			}
			// Only the last 10 characters of the page, or the whole page if it is shorter, go into
			// the report.
			DebugReporter.report("invalid page: "+ temp);
			throw new AgentException("invalid page");
		} else {

			String[] buf = new String[valid];
			int m = 0;
			for (int j = 0; j < list.length; j++) {
				if ((list[j] != null) && (m < buf.length)) {
					buf[m++] = list[j];
				}
			}
			
			int k = 0;
			String[] last;
			if (id == null) {
				last = filterById(buf, buf.length, id);
			} else {
				if (buf.length <= 0) {
					throw new AgentException("too few list "+buf.length);
				} else {
					for (int i2 = 0; i2 < buf.length; i2++) {
						// This is a substring test, so id "A" also matches a token containing
						// id=AB.
						if (buf[i2].contains("id=" + id)) {
							k++;
						}
					}
					if (k <= 0) {
						throw new AgentException("no matched id " + id);
					} else {
						// k is the exact match count, so filterById fills its result with no null
						// slots.
						last = filterById(buf, k, id);
					}
				}
			}	
			
			String url = null;
	        String itags = "[" + last.length + "] ";
	        
	        for (int x = 0; x < last.length; x++) {
	            if (last[x] == null) {
	                continue;
	            }
	            String x_vid = UrlUtil.getQueryParam(last[x], "id");
	            String x_itag;
	            String u = last[x];
	            if (u != null && u.contains("itag")) {
	                Map<String, String> param = UrlUtil.parseQuery(u);
	                x_itag = UrlUtil.getMapValue(param, "itag");
	            } else {
	                x_itag = null;
				}
				Logger.logDebug("PROJX", "HtmlParser",
						"url[" + x + "]: " + x_vid + " " + x_itag + " " + last[x]);
				itags += x_itag + ",";

				// default selection is last element in url array
				if (itag == null) {
					url = last[x];
				} else if ((x_itag != null) && (x_itag.equals(itag))) {
					url = last[x];
				}
			}
	        Logger.logDebug("PROJX", "HtmlParser", "itags: " + itags);
	        
			if (url != null) {
				return url;
			} else {
				throw new AgentException("no url");
			}
		}
	}
	
	/**
	 * Copies non-null entries in order into an array of size cnt, skipping those without "id="+id
	 * when id is set. Any slots beyond the matches stay null.
	 */
	private static String[] filterById(String[] source, int cnt, String id) {
		String[] temp = new String[cnt];
		int m = 0;
		for (int j = 0; j < source.length; j++) {
			if ((source[j] != null) && (m < temp.length)) {
				if ((id != null) && (source[j].contains("id=" + id) == false)) {
					continue;
				}
				temp[m++] = source[j];
			}
		}
		return temp;
	}
	
	public static String fetchPage(final String url) throws IOException {
		
		HttpURLConnection urlc = null;
		InputStream is = null;

		try {
			URL u = new URL(url);
			urlc = (HttpURLConnection) u.openConnection();
			int timeoutMax = 5000;
			urlc.setConnectTimeout(timeoutMax);
			urlc.setReadTimeout(timeoutMax);
			// getInputStream throws IOException for error statuses; the exception reaches the
			// caller after the finally block has closed the stream and disconnected.
			urlc.connect();
    		is = new BufferedInputStream(urlc.getInputStream());
			String html = StringUtil.readStream(is);
			return html;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (urlc != null)
				urlc.disconnect();
		}
	}
	
}
