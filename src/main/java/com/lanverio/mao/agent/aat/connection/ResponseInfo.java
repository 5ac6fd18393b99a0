/*
 * Wraps one HTTP response for streaming. It keeps a detached copy of the status and headers, plus
 * the content type and length from the entity. It also parses any Content-Range header into start,
 * end and total, and holds the entity's content stream. totalLength takes the Content-Range total
 * when that header is present, otherwise the entity length.
 */
package com.lanverio.mao.agent.aat.connection;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public final class ResponseInfo
implements StreamResponse{

	private final String tag = "CResInfo@"+ Integer.toHexString(hashCode());
	private long position;
	private String tag2;
	private FetchStatus resource;
	private HttpResponse status;
	private InputStream stream;
	private Header contentType;
	private long totalLength;
	private long contentLength;
	private long[] contentRange;
	public ResponseInfo(HttpResponse response) throws IOException{
		contentRange = null;
		status = ResponseConverter.toResponse(response);
		if(response != null){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				Header type = entity.getContentType();
				contentType = type == null ? null : new BasicHeader(type.getName(), type.getValue());
				// HttpCore reports a negative length when the entity's size is unknown.
				contentLength = entity.getContentLength();
				if(response != null){
					Header rangeHeader = response.getFirstHeader("Content-Range");
					long[] range = null;
					// Content-Range "unit start-end/total" -> {start, end, total}, -1 where absent
					if(rangeHeader != null && rangeHeader.getValue() != null){
						range = new long[]{-1L, -1L, -1L};
						String[] token = rangeHeader.getValue().split(" ");
						if(1 < token.length){
							String[] sizeToken = token[1].split("/");
							// A "*" total, for an unknown length, stays -1.
							if(1 < sizeToken.length && sizeToken[1] != null && !"*".equals(sizeToken[1]))	range[2] = Long.parseLong(sizeToken[1]);
							String[] partToken = sizeToken[0].split("-");
							// A non-numeric part makes parseLong throw NumberFormatException out
							// of the constructor.
							if(partToken[0] != null)	range[0] = Long.parseLong(partToken[0]);
							if(1 < partToken.length && partToken[1] != null)	range[1] = Long.parseLong(partToken[1]);
						}}
					contentRange = range;
				}
				// With a "*" total, totalLength is -1 even when the entity length is known.
				if(contentRange != null)	totalLength = contentRange[2];
				else	totalLength = contentLength;
			}}
		if(response != null){
			HttpEntity entity = response.getEntity();
			// The stream is taken last; getContent may throw the IOException the constructor
			// declares.
			if(entity != null)	stream = entity.getContent();
		}
	}
	@Override
	public final String toString(){
		String rangeView = "";
		if(contentRange != null){
			// Negative parts are left out, so a range of {-1, -1, -1} prints as "-".
			if(0L <= contentRange[0])	rangeView += contentRange[0];
			rangeView += "-";
			if(0L <= contentRange[1])	rangeView += contentRange[1];
		}
		String typeView = "";
		if(contentType != null)	typeView = contentType.getValue();
		return tag +": "+ tag2 +","+ resource+ ","+ typeView +",["+ rangeView +"] "+ contentLength +"/"+ totalLength;
	}
	@Override
	public final HttpResponse getResponse(){
		return status;
	}
	@Override
	public final InputStream getStream(){
		return stream;
	}
	public final void setPosition(long pos){
		// The position is only stored here.
		position = pos;
	}
}
