/*
 * Abstract connection whose transport methods are left to subclasses, plus shared parsing of one
 * kind of response. parseData reads a body into key/value entries and keeps a return code,
 * message, file extension, fileBits, duration, song and artist names for the final getters. Only
 * calls whose package name equals a fixed name or contains one of two fixed substrings are parsed;
 * others leave every field unset. When a parsed response lacks a required field, an excerpt with
 * the gathered values goes to WebManager.log.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.agent.sdk.Types;
import org.apache.http.Header;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BuildType;
import com.lanverio.mao.exception.ServerException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

public abstract class WebConnection {
	
	private final String logTag = "WebConnection@" + Integer.toHexString(hashCode());
	private String packageName;
	private String url;
	private String retCode;
	private String retMsg;
	private String fileExt;
	private long fileBits;
	private long songDuration;
	private String songName;
	private String artistName;
	
	public abstract void setTimeout(long timeout);
	
	public abstract void addHeader(String key, String value);
	
	public abstract void write(byte[] bytes) throws IOException;
	
	public abstract void connect();
	public abstract void disconnect();
	
	public abstract void receive() throws ServerException, InterruptedException;
	public abstract void close();
	
	public abstract WebInputStream readResult() throws ServerException;
	public abstract int getStatusCode() throws ServerException;
	public abstract long getContentLength();
	public abstract String readBody() throws ServerException;
	public abstract String encodeUrl(String url);
	public abstract String getHost();
	public abstract String getPath();
	public abstract long getTotalBytes();
	public abstract long getElapsedTime();
	public abstract Header[] getCookies();
	
	/**
	 * Defaults for subclasses that don't override: no service or media type, not resumable,
	 * session id ignored.
	 */
	public Types.ServiceType getServiceType() {
		return null;
	}
	
	public Types.MediaType getMediaType() {
		return null;
	}
	
	public boolean isResumable() {
		return false;
	}
	
	public void setSessionId(String sessionId) { }
	
	public final String getPackageName() {
		return packageName;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getRetCode() {
		return retCode;
	}
	
	public final String getRetMsg() {
		return retMsg;
	}
	
	public final String getFileExt() {
		return fileExt;
	}
	
	public final long getFileBits() {
		return fileBits;
	}
	
	public final long getSongDuration() {
		return songDuration;
	}
	
	public final String getSongName() {
		return songName;
	}
	
	public final String getArtistName() {
		return artistName;
	}
	
	protected final void parseData(String pkg, String url, String result) {
		
		boolean flag = false;
		String inf = "";
		
		try {
			
			if(pkg != null && (pkg.equals("com.ktmusic.geniemusic") || pkg.contains("ktmusic") || pkg.contains("geniemusic"))) {
				
				flag = true;
				packageName = pkg;
				this.url = url;
				
				// The full entry dump runs only for debug internal builds; otherwise parsing stops
				// once all required fields are found.
				boolean debug = (AgentConfig.isDebug() && AgentConfig.getBuildType() == BuildType.INTERNAL);
				inf = parseEntries(JsonResponseParser.parseResponse(result), debug);
				if(debug) {
					String s = describe();
					com.lanverio.mao.log.Logger.logDebug("PROJX", logTag, s);
					AmsLog.logDebug("PROJX", logTag, s + "\n" + inf);
				}
			}
			
		} catch (Throwable th) {
			
			// Any failure, including one from the parser, is appended to inf and not rethrown, so
			// callers never see parse errors.
			inf += com.lanverio.mao.log.Logger.formatWithStackTrace("WebConnection", th);
			
		} finally {
			
			// flag is set only for matching packages, so other calls never log here; the excerpt
			// keeps at most the first 100 bytes of the raw response, decoded with the platform
			// charset.
			if(flag == true && !isComplete()) {
				
				byte[] raw = result.getBytes();
				String s = "WebConnection:parseData: " + pkg + "\nurl=" + url
					+ "\ninf=" + describe() + "\nraw="
					+ new String(raw, 0, Math.min(100, raw.length)) + "\n" + inf;
				
				WebManager.log(s);
			}
		}
	}
	
	private String parseEntries(List<KeyValue> dic, boolean verbose) {
		
		String result = "";
		
		try {
			
			for(KeyValue kv : dic) {
				
				if(ResponseField.RetCode.name().equals(kv.key)) {
					
					retCode = kv.value;
					
				} else if(ResponseField.RetMsg.name().equals(kv.key)) {
					
					retMsg = kv.value;
					
				} else if(ResponseField.FILE_EXT.name().equals(kv.key)) {
					
					fileExt = kv.value;
					
				} else if(ResponseField.FILE_BIT.name().equals(kv.key)) {
					
					// Scaled by 1000, so "320" becomes 320000; an unparsable value becomes 0 and
					// keeps isComplete false.
					fileBits = parseLongSafe(kv.value) * 1000;
					
				} else if(ResponseField.SONG_DURATION.name().equals(kv.key)) {
					
					songDuration = parseLongSafe(kv.value) * 1000;
					
				} else if(ResponseField.SONG_NAME.name().equals(kv.key)) {
					
					songName = decodeUrl(kv.value);
					
				} else if(ResponseField.ARTIST_NAME.name().equals(kv.key)) {
					
					artistName = decodeUrl(kv.value);
				}
				
				// Verbose mode reads every entry for the log, URL-decoding any that contain '%';
				// otherwise the loop stops as soon as isComplete holds.
				if(verbose) {
					
					String s = kv.toString();
					if(-1 < s.indexOf('%')) {
						s = decodeUrl(s);
					}
					result += s + "\n";
					
				} else if(isComplete()) {
					
					break;
				}
			}
			
			return result;
			
		} finally {
			
			// Empties the caller's list even when the loop throws, so the list must be mutable.
			dic.clear();
		}
	}
	
	/**
	 * retCode is not required; fileBits and songDuration must be positive.
	 */
	private boolean isComplete() {
	
		return (retMsg != null && fileExt != null && 0 < fileBits && 0 < songDuration
			&& songName != null && artistName != null);
	}
	
	private String describe() {
		
        return "INFO: "
        	+ packageName + " | "
            + fileExt + " | "
            + retCode + " | "
            + retMsg + " | "
            + fileBits + " | "
            + songDuration + " | "
            + artistName + " | "
            + songName;
    }
	
	/**
	 * Returns 0 after logging on any parse error, including null input.
	 */
	private long parseLongSafe(String value) {
		long r = 0;
		try {
			r = Long.parseLong(value);
		} catch(Throwable th) {
			AmsLog.logException("PROJX", logTag, th);
		}
		return r;
	}
	
	/**
	 * The single-argument URLDecoder.decode uses the platform default charset and turns '+' into a
	 * space; returns null after logging if decoding fails, which keeps isComplete false.
	 */
	private String decodeUrl(String value) {
		String r = null;
		try {
			r = URLDecoder.decode(value);
		} catch(Throwable th) {
			AmsLog.logException("PROJX", logTag, th);
		}
		return r;
	}
}
