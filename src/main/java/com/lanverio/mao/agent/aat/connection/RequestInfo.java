/*
 * Holds the details of one outgoing request: start time, mime type, referer, extra headers, byte
 * range and body. RequestSpec getters expose them, with getPath returning the mime type and
 * getHost the referer. The range is treated as inclusive, so toString prints start 0 and end 99 as
 * length 100.
 */
package com.lanverio.mao.agent.aat.connection;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.message.HeaderGroup;
import com.lanverio.mao.device.DateUtil;

public final class RequestInfo
implements RequestSpec{

	private final String tag = "CReqInfo@"+ Integer.toHexString(hashCode());
	private boolean ready = false;
	private long startTime;
	private int pageIndex = -1;
	private int pageCount = -1;
	private String method = "";
	private String mimeType = "video/mp4";
	private String referer = null;
	private HeaderGroup headers = new HeaderGroup();
	private HttpRequest connection;
	private long rangeStart;
	private long rangeEnd;
	private byte[] postBody;
	@Override
	public final String toString(){
		// With the range fields still at 0 and 0, the printed length is 1.
		return tag+ "["+ DateUtil.formatDate(startTime, "HH:mm:ss.SSS") +","+ pageIndex +","+ pageCount +","+ method +","+ mimeType +"] "+ (rangeEnd - rangeStart + 1L) +" ["+ rangeStart +"-"+ rangeEnd +"]"
				+" headers="+ headers.getAllHeaders().length +" post="+ postBody;
	}
	@Override
	public final long getTimeoutMillis(){
		// Returns the value given to setStartTime, or 0 before any call.
		return startTime;
	}
	public final void setStartTime(long time){
		startTime = time;
	}
	@Override
	public final String getPath(){
		return mimeType;
	}
	public final void setMimeType(String mimeType){
		this.mimeType = mimeType;
	}
	@Override
	public final String getHost(){
		return referer;
	}
	public final void setReferer(String referer){
		this.referer = referer;
	}
	@Override
	public final HeaderGroup getHeaders(){
		return headers;
	}
	public final void addHeader(Header pair){
		// Null headers are skipped, so the group holds only real entries.
		if(pair != null)	headers.addHeader(pair);
	}
	@Override
	public final void setRequest(HttpRequest connection){
		// The request is only stored here; no other method shown reads it.
		this.connection = connection;
	}
	@Override
	public final byte[] getBody(){
		return postBody;
	}
}
