/*
 * Rebuilds each header as a new BasicHeader from its name and value, so the copies share no Header
 * objects with the source. A null input gives a null result. toResponse copies the status line,
 * protocol version and headers into a BasicHttpResponse but sets no entity on it. toHeaderGroup
 * and toEntries use the same copy loop; one fills a HeaderGroup and the other returns an array.
 */
package com.lanverio.mao.agent.aat.connection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.message.HeaderGroup;

/**
 * Copies Apache HttpClient messages into detached HttpCore message objects, and back for headers.
 */
public final class ResponseConverter{

	public static HeaderGroup toHeaderGroup(HeaderGroup res){
		HeaderGroup group;
		if(res == null){
			group = null;
		}else{
			group = new HeaderGroup();
			Header[] pairs;
			// Order and duplicate names are kept, since each header is appended in turn.
			for(int count = (pairs = res.getAllHeaders()).length, i = 0; i < count; i++){
				Header part = pairs[i];
				group.addHeader(new BasicHeader(part.getName(), part.getValue()));
			}}
		return group;
	}
	public static Header[] toEntries(Header[] arr){
		Header[] pairs;
		if(arr == null){
			pairs = null;
		}else{
			HeaderGroup list = new HeaderGroup();
			Header[] headers;
			for(int count = (headers = arr).length, i = 0; i < count; i++){
				Header part = headers[i];
				list.addHeader(new BasicHeader(part.getName(), part.getValue()));
			}
			// Routing through a HeaderGroup yields a fresh array in the input order.
			Header[] entries = list.getAllHeaders();
			pairs = entries;
		}
		return pairs;
	}
	public static HttpResponse toResponse(HttpResponse res){
		BasicHttpResponse entry = null;
		BasicStatusLine line = null;
		if(res != null){
			StatusLine part = res.getStatusLine();
			if(part != null)	line = new BasicStatusLine(toProtocolVersion(part.getProtocolVersion()), part.getStatusCode(), part.getReasonPhrase());
			// Built from the copied status line, so the result holds no reference to the source's
			// protocol version object.
			entry = new BasicHttpResponse(line.getProtocolVersion(), line.getStatusCode(), line.getReasonPhrase());
			entry.setHeaders(toEntries(res.getAllHeaders()));
		}
		return entry;
	}
	public static ProtocolVersion toProtocolVersion(ProtocolVersion version){
		// Copied field by field so the new version does not share the source object.
		return version == null ? null : new ProtocolVersion(version.getProtocol(), version.getMajor(), version.getMinor());
	}
}
