package com.lanverio.mao.agent.aat.connection;

import com.lanverio.http.HeaderPair;
import com.lanverio.http.HttpProtocolVersion;
import com.lanverio.http.Response;
import com.lanverio.http.message.BasicResponse;
import com.lanverio.http.message.HeaderList;
import com.lanverio.http.message.ResponseStatus;
import com.lanverio.http.message.SimpleHeader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * Converts Apache HttpClient messages into the com.lanverio.http types, and back for headers.
 */
public final class ResponseConverter{

	/**
	 * A null list gives null rather than an empty group. Header order is kept.
	 */
	public static HeaderGroup toHeaderGroup(HeaderList res){
		HeaderGroup group;
		if(res == null){
			group = null;
		}else{
			group = new HeaderGroup();
			HeaderPair[] pairs;
			for(int count = (pairs = res.toArray()).length, i = 0; i < count; i++){
				HeaderPair part = pairs[i];
				group.addHeader(new BasicHeader(part.getName(), part.getValue()));
			}}
		return group;
	}
	/**
	 * A null array gives null, and an empty array gives an empty result.
	 */
	public static HeaderPair[] toEntries(Header[] arr){
		HeaderPair[] pairs;
		if(arr == null){
			pairs = null;
		}else{
			HeaderList list = new HeaderList();
			Header[] headers;
			for(int count = (headers = arr).length, i = 0; i < count; i++){
				Header part = headers[i];
				list.add(new SimpleHeader(part.getName(), part.getValue()));
			}
			HeaderPair[] entries = list.toArray();
			pairs = entries;
		}
		return pairs;
	}
	/**
	 * A null response gives null. Headers are copied into the result.
	 */
	public static Response toResponse(HttpResponse res){
		BasicResponse entry = null;
		ResponseStatus line = null;
		if(res != null){
			StatusLine part = res.getStatusLine();
			if(part != null)	line = new ResponseStatus(toProtocolVersion(part.getProtocolVersion()), part.getStatusCode(), part.getReasonPhrase());
			entry = new BasicResponse(line.getVersion(), line.getStatusCode(), line.getReasonPhrase());
			entry.setHeaders(toEntries(res.getAllHeaders()));
		}
		return entry;
	}
	public static HttpProtocolVersion toProtocolVersion(ProtocolVersion version){
		// A null version passes through as null.
		return version == null ? null : new HttpProtocolVersion(version.getProtocol(), version.getMajor(), version.getMinor());
	}
}
