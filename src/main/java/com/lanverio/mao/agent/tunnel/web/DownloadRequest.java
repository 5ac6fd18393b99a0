/*
 * Tracks one proxied HTTP download from connection to completion. The constructor classifies the
 * target host, connect opens a socket through a proxy, execute sends the request and classifies
 * the response, and download copies the body to a caller's stream, either directly or from chunks
 * supplied by the ProxyController. setState is where state changes, timestamps, per-network
 * connect counts and the controller's shared downloadStats totals are updated, and it reports each
 * accepted change through manager.onStateChange. Calls are expected in the order connect, execute,
 * download, with retry, cancel and finish closing the connection. Byte counters and the Range
 * header survive retries, so a later execute can resume where the previous attempt stopped.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.HttpMethod;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.device.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * Fields that other callers may read are volatile and per-connection fields are plain; setState is
 * synchronized so a transition and its statistics updates happen together.
 */
public final class DownloadRequest
{
	/**
	 * The identity hash in the tag tells instances apart in log lines.
	 */
	private final String tag = "XDownRequest@" + Integer.toHexString(hashCode());

	// permanent variables
	private final ProxyController manager;
	private final long id;
	private final String url;
	private final NetworkMode mode;
	private final int port;
	private final boolean restart;
	/**
	 * Parsed once from url; the loopback and bare-host flags below are derived from its host name.
	 */
	private final HttpHost host;
	private final boolean isLoopbackHost;
	private final boolean isBareHost;
	private final boolean isInternal;
	private final int serviceId;
	private final int ownerId;
	private final Types.ServiceType serviceType;
	private final Types.MediaType mediaType;

	private volatile long createdTime;						// created time
	private volatile long connectTime;						// enter connect state time
	private volatile long requestTime;						// enter request state time
	private volatile long respondTime;						// enter respond state time
	private volatile long doneTime;							// enter done state time
	/**
	 * lastTime and lastDelay feed getSpeed; during download, lastDelay is measured from the start
	 * of the download call.
	 */
	private volatile long lastTime;							// last count time
	private volatile long lastDelay;						// elapsed time of last count (ms)
	
	/**
	 * volatile state
	 */
	private volatile MediaType mediaCategory;
	/**
	 * Every request starts IDLE; once it reaches DONE, ERROR or FAIL, setState refuses any further
	 * change.
	 */
	private volatile ItemState state = ItemState.IDLE;
	/**
	 * Set only by cancel, which finish also calls; isFailed, isErrored and needsRetry all require
	 * it.
	 */
	private volatile boolean cancelled;
	private volatile boolean redirected;
	/**
	 * Derived from the resolved socket address, not the host name, so it can differ from
	 * isLoopbackHost.
	 */
	private volatile boolean loopback;
	private volatile boolean highPriority;
	private volatile boolean unlimitedTimeout;				// no read timeout on the tunnel socket
	
	/**
	 * -1 means no response yet; execute uses -2 for a changed Content-Type and -3 for an
	 * unsupported range.
	 */
	private volatile int statusCode = -1;
	private volatile HttpMethod method = null;
	/**
	 * Stays 0 until the first response sets it from the content length; a negative value means the
	 * length is unknown.
	 */
	private volatile long totalBytes;
	private volatile long bytesDone;
	private volatile long bytesUploaded;
	/**
	 * Share of bytesDone received on network type 0; type 1 bytes are derived as bytesDone minus
	 * this.
	 */
	private volatile long bytesPrimary;
	private volatile long bytesUploadedPrimary;
	private volatile long headerBytes;
	private volatile long headerBytesPrimary;
	private volatile int connectCount;
	private volatile int requestCount;
	/**
	 * Per-network split of connectCount, kept in step by changeNetworkType.
	 */
	private volatile int connectCountNet0;
	private volatile int connectCountNet1;
	private volatile int networkType;
	/**
	 * Bit set from addBadType; bit 2 also raises the small-file threshold in execute and is
	 * ignored for small files in hasBadType.
	 */
	private volatile int badTypes;
	private volatile int blockFlags;
	private volatile int flagCount;
	/**
	 * Start of the current state, used to credit elapsed time to activeTimeNet0 or activeTimeNet1.
	 */
	private volatile long stateTime;
	private volatile long activeTimeNet0;
	private volatile long activeTimeNet1;
	/**
	 * First and last byte positions from the request's Range header, -1 when absent after
	 * parseRange; both are 0 until parseRange runs.
	 */
	private volatile long[] ranges = new long[2];
	/**
	 * Stays -1 until a response arrives while on network type 0.
	 */
	private volatile long respondDelay = -1;
	private volatile Header contentTypeHeader;
	/**
	 * Survives retries so that a response whose Content-Type differs from the previous attempt's
	 * makes the request fail.
	 */
	private volatile Header prevContentTypeHeader;
	private volatile InetAddress address;
	private volatile long requestDelay;

	/**
	 * temporary variables for each connection
	 */
	private byte[] body;
	/**
	 * The Range header in this group is replaced in place on resumed attempts, and execute
	 * rebuilds the request from it each time.
	 */
	private HeaderGroup headers = new HeaderGroup();
	private int connectTimeout;
	private int readTimeout;
	private int priority;

	// network connection variables
	private Object attachment;
	private ChunkBuffer listener;

	// active buffers
	private InputStream responseStream;
	private OutputStream outputStream;
	private HttpEntity responseEntity;
	private com.lanverio.mao.agent.aat.connection.HttpCoreConnection connection;
	private HttpRequest httpRequest;
	private HttpResponse httpResponse;

	/**
	 * Decided in execute only while buffer is still null, so the value chosen before the first
	 * download stays fixed afterwards.
	 */
	private boolean smallFile;
	/**
	 * Allocated once in download and reused on retries, sized either to the whole small file or to
	 * 8192 bytes.
	 */
	private byte[] buffer;

	
	public DownloadRequest(ProxyController manager, long id, String url, NetworkMode mode, int port, boolean restart, int serviceId, Types.ServiceType serviceType, Types.MediaType mediaType)
	{
		this.manager = manager;
		this.id = id;
		this.url = url;
		this.mode = mode;
		this.port = port;
		this.restart = restart;
		this.serviceId = serviceId;
		this.ownerId = 0;
		this.serviceType = serviceType;
		this.mediaType = mediaType;
		this.host = UrlUtil.parseHost(url);
		this.isLoopbackHost = host.getHostName().equalsIgnoreCase("localhost") || host.getHostName().equalsIgnoreCase("127.0.0.1");
		this.isBareHost = host.getHostName().indexOf('.') < 0;
		this.isInternal = isLoopbackHost || isBareHost;

		this.createdTime = System.currentTimeMillis();
	}

	
	/**
	 * Compact diagnostic line for debug logs; calling it goes through getSpeed, which raises
	 * lastDelay to at least 1.
	 */
	@Override
	public final String toString()
	{
		return new StringBuilder()
				.append("XRequest[")
				.append(method).append(" ")
				.append(state).append(" ")
				.append("id=").append(id).append(" ")
				.append("mode=").append(mode).append(" ")
				.append("net=").append(networkType).append(" ")
				.append("code=").append(statusCode).append(" ")
				.append("type=").append((contentTypeHeader == null) ? "" : contentTypeHeader.getValue()).append(" ")
				.append("conn=").append(connectCount).append("(").append(connectCountNet0).append(",").append(connectCountNet1).append(") ")
				.append("flag=").append(flagCount).append(" ")
				.append("bytes=").append(bytesDone).append("/").append(totalBytes).append(" ")
				.append("tp=").append(StringUtil.formatBytes(getSpeed(), 1000.0, 2, true)).append(" ")
				.append("port=").append(port).append(" ")
				.append("ct=").append(connectTimeout / 1000).append(" ")
				.append("rt=").append(readTimeout / 1000).append(" ")
				.append("url=").append(url).append(" ")
				.append("host=").append(host).append("(").append(address).append(",").append(redirected).append(",").append(loopback).append(")").append(" ")
				.append("bad=").append(badTypes).append(" ")
				.append("block=").append(blockFlags)
				.append("]")
				.toString();
	}

	
	/**
	 * A transition to the current state is ignored. Time since the previous transition is credited
	 * to the current network type even if the old state is terminal, but after DONE, ERROR or FAIL
	 * the method returns before changing state or notifying the manager, so terminal states are
	 * final.
	 */
	public final synchronized void setState(ItemState newState)
	{
		if (state == newState)
			return;

		final long stamp = System.currentTimeMillis();

		// stateTime is 0 before the first transition, so nothing is credited then.
		if (stateTime > 0)
		{
			// add active time by network type
			if (networkType == 1)
				activeTimeNet1 += (stamp - stateTime);
			else if (networkType == 0)
				activeTimeNet0 += (stamp - stateTime);
		}
		stateTime = stamp;

		switch (state)
		{
		case DONE:
		case ERROR:
		case FAIL:
			return;
		}

		// Each CONNECT entry counts, including reconnects after RETRY, and restarts the connect
		// clock.
		if (newState == ItemState.CONNECT)
		{
			// sum connect count
			connectCount++;

			// sum connect count by network type
			if (networkType == 0)
				connectCountNet0++;
			else if (networkType == 1)
				connectCountNet1++;

			connectTime = System.currentTimeMillis();
			lastTime = connectTime;
		}

		if (AgentConfig.isDebug())
			AmsLog.logDebug("PROJX", tag, "setState " + newState + " " + toString());

		state = newState;
		switch (newState)
		{
		case CONNECT:
			break;

		case REQUEST:
			requestTime = System.currentTimeMillis();
			lastTime = requestTime;
			// Time from connect to request; for example CONNECT at 1000 ms and REQUEST at 1250 ms
			// gives 250.
			requestDelay = requestTime - connectTime;
			break;

		case RESPOND:
			respondTime = System.currentTimeMillis();
			lastTime = respondTime;
			if (networkType == 0)
				respondDelay = respondTime - requestTime;

			// Each POST or PUT attempt that reaches RESPOND adds the body length again, so retries
			// add to the uploaded totals.
			if ((method == HttpMethod.POST || method == HttpMethod.PUT) && body != null)
			{
				bytesUploaded += body.length;
				if (networkType == 0)
					bytesUploadedPrimary += body.length;
			}

			if (isInternal == false)
			{
				// execute increments requestCount before this transition, so the first response
				// sees 1 and adds the requested bytes; a retried response sees 2 or more and is
				// not counted twice.
				if (requestCount < 2)
				{
					// An unknown (negative) or zero length adds nothing to requested bytes.
					if (0 < totalBytes)
					{
						manager.downloadStats.requestedBytes += totalBytes;

						if (networkType == 0)
							manager.downloadStats.requestedBytesPrimary += totalBytes;
					}

					if (networkType == 0)
						manager.downloadStats.primaryRequests++;
				}
			}
			break;

		case READING:
			lastTime = System.currentTimeMillis();
			break;

		case DONE:
			doneTime = System.currentTimeMillis();
			lastTime = doneTime;
			// Received bytes are added to the shared totals here; finish adds them only when the
			// state is not DONE, so each request is counted once.
			if (isInternal == false)
			{
				manager.downloadStats.receivedBytes += bytesDone;

				if (networkType == 0)
					manager.downloadStats.receivedBytesPrimary += bytesPrimary;
			}
			break;
						
		case IDLE:
		case RETRY:
		case FAIL:
		case ERROR:
		default:
			break;
		}

		// Called after state has been assigned, so the manager sees the new state through
		// getState.
		manager.onStateChange(this, newState);
	}

		
	public final ItemState getState()
	{
		return state;
	}

	
	public final long getId()
	{
		return id;
	}
	
	public final String getUrl()
	{
		return url;
	}

	public final NetworkMode getMode()
	{
		return mode;
	}

	/**
	 * Both SDK types are needed; one alone does not make the request typed.
	 */
	public final boolean isTyped()
	{
		return serviceType != null && mediaType != null;
	}

	public final int getPort()
	{
		return port;
	}

	public final HttpHost getHost()
	{
		return host;
	}


	public final boolean isInternal()
	{
		return isInternal;
	}


	public final boolean isLoopbackHost()
	{
		return isLoopbackHost;
	}


	public final boolean isBareHost()
	{
		return isBareHost;
	}


	/**
	 * Reflects the resolved address from connect or setAddress, not the host name.
	 */
	public final boolean isLocalAddress()
	{
		return loopback;
	}


	public final boolean hasNoMethod()
	{
		return method == null;
	}


	/**
	 * Only a cancelled request counts; finish cancels first, so inside finish this reflects the
	 * final state.
	 */
	public final boolean isFailed()
	{
		return cancelled && state == ItemState.FAIL;
	}


	public final boolean isErrored()
	{
		return cancelled && state == ItemState.ERROR;
	}


	/**
	 * FAIL and ERROR never retry. Without a method, any cancelled request not DONE retries. While
	 * READING, a cancelled request retries if its body is incomplete: totalBytes 1000 with
	 * bytesDone 600, or an unknown length, gives true. In other states a cancelled request retries
	 * when no status was received or it is not DONE.
	 */
	public final boolean needsRetry()
	{
		if (state == ItemState.FAIL || state == ItemState.ERROR)
			return false;

		if (hasNoMethod())
		{
			if (cancelled && state != ItemState.DONE)
				return true;
		}
		else if (state == ItemState.READING)
		{
			if (cancelled && (statusCode == -1 || totalBytes < 0 || bytesDone < totalBytes))
				return true;
		}
		else if (cancelled && (statusCode == -1 || state != ItemState.DONE))
		{
			return true;
		}

		return false;
	}


	/**
	 * Bits accumulate and are never cleared; finish counts a failure as unblocked only while this
	 * is 0.
	 */
	public final void addBlock(int bits)
	{
		blockFlags |= bits;
	}


	public final int getBlock()
	{
		return blockFlags;
	}


	public final void setConnectTimeout(int timeout)
	{
		connectTimeout = timeout;
	}


	public final void setReadTimeout(int timeout)
	{
		readTimeout = timeout;
	}


	public final void addHeader(Header header)
	{
		headers.addHeader(header);
	}


	public final Header[] getHeaders()
	{
		return headers.getAllHeaders();
	}


	/**
	 * execute resumes relative to ranges, so this must run after the request headers are added and
	 * before execute. Examples: "bytes=100-199" gives {100,199}, "bytes=500-" gives {500,-1},
	 * "bytes=-300" gives {-1,300}, and "bytes=0-1,5-9" gives {0,-1} because "1,5" does not parse.
	 */
	public final void parseRange()
	{
		for (int i = 0; i < ranges.length; i++)
			ranges[i] = -1;

		Header header = headers.getFirstHeader("Range");
		if (header != null)
		{
			String name = header.getName();
			if (name != null && name.equalsIgnoreCase("Range"))
			{
				String value = header.getValue();
				if (value != null)
				{
					// String.split drops trailing empty strings, which is why an open-ended range
					// yields only two items.
					String[] items = value.split("[=-]");
					if (items[0] != null && items[0].equalsIgnoreCase("bytes"))
					{
						// At most two numbers are read, into the first and last slots.
						for (int i = 1; i < items.length && i <= ranges.length; i++)
						{
							// An empty item comes from a suffix range such as "bytes=-300", which
							// leaves the first position at -1.
							if (!items[i].equals(""))
							{
								try
								{
									ranges[i - 1] = Long.parseLong(items[i]);
								}
								catch (NumberFormatException e)
								{
									ranges[i - 1] = -1;
								}
							}
						}
					}
				}
			}
		}
	}


	public final long[] getRanges()
	{
		return ranges;
	}


	/**
	 * The body is sent on every execute and counted as uploaded at each RESPOND for POST and PUT.
	 */
	public final void setBody(byte[] body)
	{
		this.body = body;
	}


	public final HttpRequest getRequest()
	{
		return httpRequest;
	}


	public final HttpResponse getResponse()
	{
		return httpResponse;
	}


	public final HttpEntity getEntity()
	{
		return responseEntity;
	}
	

	public final InputStream getInputStream()
	{
		return responseStream;
	}
	

	public final OutputStream getOutputStream()
	{
		return outputStream;
	}


	public final long getTotalBytes()
	{
		return totalBytes;
	}
	
	
	public final int getConnectCount()
	{
		return connectCount;
	}
	
	
	public final int getRequestCount()
	{
		return requestCount;
	}


	public final void setNetworkType(int netType)
	{
		networkType = netType;
	}


	/**
	 * Moves the connect already counted under the old type to the new one so the split keeps
	 * summing to connectCount; other type values only change networkType.
	 */
	public final void changeNetworkType(int newNetType)
	{
		if (networkType == newNetType)
			return;

		if (newNetType == 0)
		{
			connectCountNet1--;
			connectCountNet0++;
		}
		else if (newNetType == 1)
		{
			connectCountNet0--;
			connectCountNet1++;
		}

		networkType = newNetType;
	}


	public final int getNetworkType()
	{
		return networkType;
	}


	public final int getFlagCount()
	{
		return flagCount;
	}


	public final void resetFlag()
	{
		flagCount = 0;
	}


	public final boolean isCancelled()
	{
		return cancelled;
	}


	/**
	 * Returns the incremented count so callers can compare it with a limit in one step.
	 */
	public final int incrementFlag()
	{
		flagCount++;
		return flagCount;
	}


	/**
	 * The English locale keeps upper-casing independent of the device locale, so "get" maps to
	 * GET; an unknown name or a null value leaves method unchanged and is only logged.
	 */
	public final void setMethod(String value)
	{
		try
		{
			this.method = HttpMethod.valueOf(value.toUpperCase(Locale.ENGLISH));
		}
		catch (Exception e)
		{
			if (AgentConfig.isDebug())
				WebManager.log("XDownRequest " + e.toString() + " method=" + value + " url=" + url);
		}
	}


	public final HttpMethod getMethod()
	{
		return method;
	}


	public final boolean isGet()
	{
		return method == HttpMethod.GET;
	}


	public final int getStatusCode()
	{
		return statusCode;
	}


	public final Header getContentTypeHeader()
	{
		return contentTypeHeader;
	}


	public final MediaType getMediaCategory()
	{
		return mediaCategory;
	}


	public final long getBytesDone()
	{
		return bytesDone;
	}


	public final long getBytesPrimary()
	{
		return bytesPrimary;
	}


	/**
	 * lastDelay is measured from startTime, so getSpeed gives the average rate since that start.
	 * Bytes on network type 0 also go into bytesPrimary, and the manager is told the count through
	 * a different callback per network type.
	 */
	public final void addBytes(long byteCnt, long startTime)
	{
		lastTime = System.currentTimeMillis();
		lastDelay = lastTime - startTime;

		bytesDone += byteCnt;

		if (networkType == 1)
		{
			manager.onBytesReceived(byteCnt);
		}
		else if (networkType == 0)
		{
			bytesPrimary += byteCnt;
			manager.onBytesSent(byteCnt);
		}
	}


	/**
	 * Used when a read loop ends, so the speed calculation covers the full wait even when no bytes
	 * arrived.
	 */
	public final void addDelay(long startTime)
	{
		lastDelay = System.currentTimeMillis() - startTime;
	}

	
	public final long getCreatedTime()
	{
		return createdTime;
	}
	
	
	public final long getConnectTime()
	{
		return connectTime;
	}


	public final long getRespondTime()
	{
		return respondTime;
	}


	public final long getRequestDelay()
	{
		return requestDelay;
	}


	public final long getRespondDelay()
	{
		return respondDelay;
	}


	public final long getDoneTime()
	{
		return doneTime;
	}


	public final long getLastTime()
	{
		return lastTime;
	}


	public final void markRedirected()
	{
		redirected = true;
	}


	public final boolean isRedirected()
	{
		return redirected;
	}


	/**
	 * Same loopback rule as connect; the debug log fires only on the first switch to loopback, and
	 * a null address leaves the flag unchanged.
	 */
	public final void setAddress(InetAddress address)
	{
		this.address = address;
		if (this.address != null)
		{
			if (this.address.isAnyLocalAddress() || this.address.isLoopbackAddress())
			{
				if (loopback == false)
				{
					loopback = true;

					if (AgentConfig.isDebug())
						WebManager.log("XDownRequest, target address is a local loopback address !!! : target = " + this.address + " " + toString());
				}
			}
			else
			{
				loopback = false;
			}
		}
	}


	public final void addBadType(int type)
	{
		badTypes |= type;

		if (AgentConfig.isDebug())
			AmsLog.logWarn("PROJX", tag, "set bad type(" + type + ") -> bad type = " + badTypes);
	}


	/**
	 * For example, type 3 on a small file checks only bit 1, while type 2 on a small file always
	 * returns false.
	 */
	public final boolean hasBadType(int type)
	{
		// bit 2 is ignored for a small file
		int mask = ((type & 2) != 0 && smallFile) ? (type & ~2) : type;
		return (badTypes & mask) != 0;
	}


	public final void markHighPriority()
	{
		highPriority = true;

		if (AgentConfig.isDebug() && highPriority)
			AmsLog.logDebug("PROJX", tag, "high priority request : url = " + url);
	}


	public final boolean isHighPriority()
	{
		return highPriority;
	}


	/**
	 * Google API and Play download hosts keep idle tunnel connections open, so their tunnel
	 * socket gets no read timeout.
	 */
	public final void markGoogleHost()
	{
		unlimitedTimeout = true;
	}


	public final boolean isUnlimitedTimeout()
	{
		return unlimitedTimeout;
	}


	public final Object getAttachment()
	{
		return attachment;
	}


	public final void setAttachment(Object attachment)
	{
		this.attachment = attachment;
	}


	public final int getPriority()
	{
		return priority;
	}


	public final void setPriority(int priority)
	{
		this.priority = priority;
	}


	/**
	 * Returns the controller's shared totals, not figures for this request alone.
	 */
	public final ConnStats getStats()
	{
		return manager.downloadStats;
	}


	public final int getServiceId()
	{
		return serviceId;
	}


	public final int getOwnerId()
	{
		return ownerId;
	}


	/**
	 * null until connect has created a connection.
	 */
	public final InetAddress getLocalAddress()
	{
		return (connection != null) ? connection.getLocalAddress() : null;
	}


	public final void setListener(ChunkBuffer listener)
	{
		this.listener = listener;
	}


	public final ChunkBuffer getListener()
	{
		return listener;
	}

	
	/**
	 * Enters CONNECT, which counts an attempt, then clears the status and opens a fresh connection
	 * through proxy with the current timeouts, so setConnectTimeout and setReadTimeout must be
	 * called before this to apply. The connection is closed by retry, cancel and finish.
	 */
	public final void connect(HttpHost proxy, InetAddress address) throws IOException
	{
		setState(ItemState.CONNECT);
		statusCode = -1;

		connection = new com.lanverio.mao.agent.aat.connection.HttpCoreConnection(proxy, connectTimeout, readTimeout);

		Socket socket = connection.openSocket(address, com.lanverio.mao.agent.aat.connection.Defaults.getLocalPort());
		// With no socket, address and loopback keep their earlier values.
		if (socket != null)
		{
			this.address = socket.getInetAddress();
			if (this.address != null)
			{
				if (this.address.isAnyLocalAddress() || this.address.isLoopbackAddress())
				{
					if (loopback == false)
					{
						loopback = true;

						if (AgentConfig.isDebug())
							WebManager.log("XDownRequest, target address is a local loopback address !!! : target = " + this.address + " " + toString());
					}
				}
				else
				{
					loopback = false;
				}
			}
		}

		if (AgentConfig.isDebug())
			AmsLog.logDebug("PROJX", tag, "open " + connection);
	}


	/**
	 * Requires connect first. Adjusts the Range header for a resumed attempt, sends the request,
	 * and records status, Content-Type, header size and entity. It ends in RESPOND when a body
	 * stream exists, otherwise DONE, ERROR or FAIL.
	 */
	public final void execute() throws IOException, HttpException
	{
		setState(ItemState.REQUEST);

		// A restart always asks from byte 0 and discards progress. Otherwise data that lives only
		// in buffer (a small file, or an unknown-length body still under 8192 bytes) has not been
		// written out, so it is fetched again from the start instead of resumed.
		if (restart)
		{
			updateRangeHeader(0);
			bytesDone = 0;
		}
		else
		{
			//
			// check error condition of partial content
			//
			if (smallFile || (totalBytes < 0 && bytesDone < 8192))
				bytesDone = 0;

			// update Range header for retry
			if (0 < bytesDone)
			{
				// The resume point is offset from the original start: for bytes=1000-1999 with 300
				// bytes done the retry asks for bytes=1300-1999, and without an original range it
				// asks for bytes=300-.
				if (ranges[0] >= 0)
					updateRangeHeader(ranges[0] + bytesDone);
				else
					updateRangeHeader(bytesDone);
			}
		}

		// Rebuilt on every attempt so the updated Range header and the current body are sent.
		httpRequest = com.lanverio.mao.agent.aat.connection.HttpCoreConnection.createRequest(method, url, headers, body);

		httpResponse = connection.execute(httpRequest);

		com.lanverio.mao.agent.aat.connection.HttpCoreConnection.logRequest("XDownRequest", httpRequest);
		com.lanverio.mao.agent.aat.connection.HttpCoreConnection.logResponse("XDownRequest", httpResponse);

		// Incremented before any state change here, which setState relies on when it decides
		// whether requested bytes are counted.
		requestCount++;

		statusCode = httpResponse.getStatusLine().getStatusCode();

		contentTypeHeader = httpResponse.getFirstHeader("Content-Type");

		// sum header bytes
		int size = 0;
		// Header size is estimated as the character length of the status line followed by each
		// header's string form, without line terminators.
		if (httpResponse != null)
		{
			String text = String.valueOf(httpResponse.getStatusLine());
			Header[] allHeaders = httpResponse.getAllHeaders();
			for (int i = 0; i < allHeaders.length; i++)
				text = text + allHeaders[i];
			size = (text != null) ? text.length() : 0;
		}
		headerBytes += size;
		if (networkType == 1)
		{
			manager.onBytesReceived(size);
		}
		else if (networkType == 0)
		{
			headerBytesPrimary += size;
			manager.onBytesSent(size);
		}

		// determine media type
		if (contentTypeHeader != null && contentTypeHeader.getValue() != null)
		{
			// A Content-Type that changed between attempts fails the request with status -2. If
			// bytes were already received, a 403 or 404 is queued for a later retry only after
			// connects on both network types, and a 416 is dropped from the controller's list.
			if (prevContentTypeHeader != null && contentTypeHeader.getValue().equals(prevContentTypeHeader.getValue()) == false)
			{
				if (AgentConfig.isDebug())
					WebManager.log("XDownRequest, content type is changed !!! : previous = " + prevContentTypeHeader.getValue() + ", current = " + contentTypeHeader.getValue() + " " + toString() + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));

				WebManager.reportError(this, "XDownRequest, content type is changed !!! : previous = " + prevContentTypeHeader.getValue() + ", current = " + contentTypeHeader.getValue() + " " + toString(), 3, 1);

				if (bytesDone > 0)
				{
					if (statusCode == 403 || statusCode == 404)
					{
						if (connectCountNet0 > 0 && connectCountNet1 > 0)
						{
							// retry later
							manager.addToRetryList(this);
						}
					}
					else if (statusCode == 416)
					{
						manager.removeFromList(this);
					}
				}

				statusCode = -2;
				setState(ItemState.FAIL);
				return;
			}

			// content type is same as previous response, so caching media type
			prevContentTypeHeader = contentTypeHeader;

			// Only the leading word after lower-casing counts: "Video/MP4; codecs=x" gives VIDEO,
			// "application/json" gives OTHER, and a blank value gives null.
			String typeString = contentTypeHeader.getValue().trim().toLowerCase(Locale.ENGLISH);
			if (TextUtils.isEmpty(typeString))
				mediaCategory = null;
			else if (typeString.startsWith("image"))
				mediaCategory = MediaType.IMAGE;
			else if (typeString.startsWith("video"))
				mediaCategory = MediaType.VIDEO;
			else if (typeString.startsWith("audio"))
				mediaCategory = MediaType.AUDIO;
			else
				mediaCategory = MediaType.OTHER;
		}

		responseEntity = httpResponse.getEntity();

		long contentSize = 0;
		if (responseEntity != null)
		{
			responseStream = responseEntity.getContent();

			contentSize = responseEntity.getContentLength();

			if (responseStream != null)
			{
				// Any negative length is treated as unknown and normalized to -1.
				if (contentSize != 0 && contentSize < 0)
				{
					if (AgentConfig.isDebug())
						AmsLog.logWarn("PROJX", tag, "size = " + contentSize);

					if (responseEntity.getContentType() == null && responseEntity.isChunked() == false)
					{
						if (AgentConfig.isDebug())
							WebManager.log("XDownRequest, unexpected content length = " + contentSize + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));
					}

					contentSize = -1;
				}

				// A HEAD response carries no body, so its size counts as 0 whatever the entity
				// declares.
				if (method == HttpMethod.HEAD)
				{
					if (contentSize > 0)
					{
						if (AgentConfig.isDebug())
							WebManager.log("XDownRequest, MUST NOT return a message body in the response !!! " + new StringBuilder().append("entity[size=").append(contentSize).append(" type=").append((responseEntity.getContentType() != null) ? responseEntity.getContentType().getValue() : " ").append(" encoding=").append((responseEntity.getContentEncoding() != null) ? responseEntity.getContentEncoding().getValue() : " ").append(" chunked=").append(responseEntity.isChunked()).append("]").toString() + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));
					}

					contentSize = 0;
				}
			}
			else
			{
				// With no stream there is nothing to read, so a declared length is ignored.
				if (contentSize > 0)
				{
					if (AgentConfig.isDebug())
						WebManager.log("XDownRequest, meaningless content length = " + contentSize + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));
				}

				contentSize = 0;
			}
		}
		else
		{
			responseStream = null;
		}

		// Only the first response sets the total. For example, a first 200 with 10000 bytes sets
		// it to 10000; a retry after 4000 bytes that returns 6000 passes the check below because
		// 4000 + 6000 = 10000.
		if (totalBytes == 0)
			totalBytes = contentSize;

		// A mismatch is only logged; it does not change the total or the state.
		if (bytesDone + contentSize != totalBytes && contentSize != totalBytes)
		{
			if (AgentConfig.isDebug())
				WebManager.log("XDownRequest, file size is changed !!! : prev size = " + totalBytes + " -> new size = " + (bytesDone + contentSize) + " " + toString() + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));
		}

		//
		// check request & content range
		//
		if (buffer == null)
		{
			// Files under 524288 bytes are small, or under 1048576 when bit 2 is set; a small file
			// is held whole in buffer and written only at the end.
			if ((badTypes & 2) != 0)
			{
				smallFile = (0 < totalBytes && totalBytes < 1048576);
			}
			else
			{
				smallFile = (0 < totalBytes && totalBytes < 524288);
			}
		}

		// With totalBytes 10000 and bytesDone 4000 the remaining size is 6000; a 416, or a body
		// over 6064 bytes, means the server ignored Range, so the request fails with -3 and leaves
		// the controller's list.
		if (httpRequest.getFirstHeader("Range") != null && 0 < bytesDone && bytesDone < totalBytes)
		{
			long requestSize = totalBytes - bytesDone;
			if (statusCode == 416 || contentSize > requestSize + 64)
			{
				// range request is not supported by a web server

				if (AgentConfig.isDebug())
					WebManager.log("XDownRequest, range request is not supported !!! : requestSize = " + requestSize + ", contentSize = " + contentSize + " " + toString() + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));

				WebManager.reportError(this, "XDownRequest, range request is not supported !!! : requestSize = " + requestSize + ", contentSize = " + contentSize + " " + toString(), 3, 2);

				statusCode = -3;
				setState(ItemState.FAIL);

				manager.removeFromList(this);
				return;
			}
		}

		// 204, 205 and 304 carry no body and finish at once; other success and redirect codes move
		// on to RESPOND only when a body stream exists.
		if (200 <= statusCode && statusCode < 400)
		{
			switch (statusCode)
			{
			case 204:
			case 205:
			case 304:
				setState(ItemState.DONE);
				break;

			default:
				if (responseStream != null)
					setState(ItemState.RESPOND);
				else
					setState(ItemState.DONE);
			}
		}
		else if (400 <= statusCode && statusCode < 500)
		{
			setState(ItemState.ERROR);

			if (AgentConfig.isDebug())
				WebManager.log("XDownRequest, unexpected status code = " + statusCode + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));

			// Same retry rule as the content-type case: progress must exist and connects must have
			// happened on both network types.
			if (bytesDone > 0 && (statusCode == 403 || statusCode == 404))
			{
				if (connectCountNet0 > 0 && connectCountNet1 > 0)
				{
					// retry later
					manager.addToRetryList(this);
				}
			}
		}
		else
		{
			// 1xx, 5xx and codes outside 100 to 599 still proceed like a success; only codes
			// outside that range are reported as errors.
			if (responseStream != null)
				setState(ItemState.RESPOND);
			else
				setState(ItemState.DONE);

			if (100 <= statusCode && statusCode < 600)
			{
				if (AgentConfig.isDebug())
					WebManager.log("XDownRequest, unexpected status code = " + statusCode + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));
			}
			else
			{
				if (AgentConfig.isDebug())
					WebManager.log("XDownRequest, Unknown category for status code = " + statusCode + "\n Request : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpRequest(httpRequest) + "\n Response : " + com.lanverio.mao.agent.aat.connection.HttpCoreConnection.dumpResponse(httpResponse));

				WebManager.reportError(this, "XDownRequest, Unknown category for status code = " + statusCode + " " + toString(), 2, statusCode);
			}
		}
	}


	/**
	 * Requires execute to have reached RESPOND. Copies the body to out and returns bytesDone,
	 * which includes earlier attempts. Small files and requests the controller does not treat as
	 * large are read directly; others are built from routed chunks. It always ends with
	 * setState(DONE), which does nothing after a terminal state, and ProxyController.finish.
	 */
	public final long download(OutputStream out) throws IOException
	{
		this.outputStream = out;

		final long ST1 = System.currentTimeMillis();

		setState(ItemState.READING);


		if (smallFile || !manager.isLargeDownload(this))
		{
			//
			// smallfile download for single direct connection
			//
			if (buffer == null)
				buffer = new byte[(smallFile) ? (int) totalBytes : 8192];

			// With an unknown length the loop runs until readResponse returns a negative count.
			while (totalBytes < 0 || bytesDone < totalBytes)
			{
				int size = manager.readResponse(this);
				if (size < 0)
				{
					if (AgentConfig.isDebug())
						AmsLog.logDebug("PROJX", tag, "EOS: " + size);

					addDelay(ST1);

					break;
				}

				addBytes(size, ST1);

				// A small file stays in buffer whole. An unknown-length body is held until it
				// reaches exactly 8192 bytes, when that prefix is written once. Otherwise each
				// read's size bytes from the start of buffer are written.
				if (smallFile || (totalBytes < 0 && bytesDone < 8192))
				{
					// keep data in buffer
				}
				else if (totalBytes < 0 && bytesDone == 8192)
				{
					// in case of file size >= 8KB and total size is unknown, so write all data
					out.write(buffer, 0, (int) bytesDone);
				}
				else
				{
					out.write(buffer, 0, size);
				}
			}

			// check buffered data
			if (0 < bytesDone && (smallFile || (totalBytes < 0 && bytesDone < 8192)))
			{
				out.write(buffer, 0, (int) bytesDone);
			}
		}
		else
		{
			//
			// largefile download over routed connections
			//
			manager.addRoute(this);

			// Counts consecutive empty chunks; more than 300 in a row ends the loop, and any data
			// resets it.
			int waitCount = 0;
			while (bytesDone < totalBytes)
			{
				// <0 : end or error, 0 : wait for chunks, >0 : need to write data
				int size;

				ChunkInfo chunk = manager.getRouteInfo(this);
				if ((size = chunk.getSize()) < 0)
				{
					if (AgentConfig.isDebug())
						AmsLog.logDebug("PROJX", tag, "EOS: " + size);

					addDelay(ST1);

					break;
				}

				// process received bytes with network type
				long byteCnt = size;
				// Bytes are attributed to the network the chunk came from, not to the request's
				// networkType.
				int routeType = chunk.getNetworkType();

				lastTime = System.currentTimeMillis();
				lastDelay = lastTime - ST1;

				bytesDone += byteCnt;

				if (routeType == 1)
				{
					manager.onBytesReceived(byteCnt);
				}
				else if (routeType == 0)
				{
					bytesPrimary += byteCnt;
					manager.onBytesSent(byteCnt);
				}

				if (size > 0)
				{
					// need to write
					out.write(chunk.getData(), 0, size);

					// Reported only after the data has been written to out.
					manager.applyChunkInfo(this, chunk);
					waitCount = 0;
				}
				else
				{
					// wait for chunks
					waitCount++;
					if (waitCount > 300)
					{
						if (AgentConfig.isDebug())
							WebManager.log("XDownRequest ready chunk waiting(" + waitCount + ") time out !!! " + toString());

						break;
					}
				}

				// The chunk's delay paces polling, including on empty chunks.
				if (chunk.getDelay() > 0)
					SystemClock.sleep(chunk.getDelay());
			}

			// The route is released even when the loop stopped on end of stream or a wait timeout.
			manager.removeRoute(this);
		}

		setState(ItemState.DONE);

		ProxyController.finish(this);

		return bytesDone;
	}


	/**
	 * Bits per second: bytes × 8 over milliseconds / 1000, so 125000 bytes in 1000 ms gives
	 * 1000000. lastDelay is raised to 1 in the field to avoid dividing by zero.
	 */
	public final double getSpeed()
	{
		if (lastDelay < 1) lastDelay = 1;
		return (double) bytesDone * 8000.0d / (double) lastDelay;
	}


	/**
	 * Returns 0 before any delay is recorded; type 1 bytes are bytesDone minus bytesPrimary.
	 */
	public final double getSpeedByNet(int netType)
	{
		if (lastDelay <= 0)
			return 0;

		if (netType == 1)
			return (double) (bytesDone - bytesPrimary) * 8000.0d / (double) lastDelay;
		else if (netType == 0)
			return (double) bytesPrimary * 8000.0d / (double) lastDelay;
		else
			return (double) 0;
	}


	/**
	 * Does nothing to the connection when none was opened; the field keeps its reference after
	 * closing.
	 */
	private void closeConnection()
	{
		if (connection != null)
			connection.close();

		if (AgentConfig.isDebug())
			AmsLog.logDebug("PROJX", tag, "closed " + connection);
	}


	/**
	 * The flag stays set for good; isFailed, isErrored and needsRetry depend on it.
	 */
	public final void cancel()
	{
		cancelled = true;

		closeConnection();
	}


	/**
	 * Cancels first so the checks below see the cancelled flag. Bytes of a request that never
	 * reached DONE are still added to the totals. The outcome is counted once, in order of
	 * precedence: error, then fail (also unblocked when there are no block flags and no loopback),
	 * then retry.
	 */
	public final void finish()
	{
		cancel();

		if (state != ItemState.DONE && isInternal == false)
		{
			manager.downloadStats.receivedBytes += bytesDone;

			if (bytesPrimary > 0)
				manager.downloadStats.receivedBytesPrimary += bytesPrimary;
		}

		if (isInternal == false)
		{
			if (isErrored())
			{
				manager.downloadStats.errorCount++;

				manager.uploadStats.countError();
			}
			else if (isFailed())
			{
				manager.downloadStats.failCount++;

				manager.uploadStats.countFail();

				if (blockFlags == 0 && loopback == false)
				{
					manager.downloadStats.unblockedFailCount++;

					manager.uploadStats.countConnect();
				}
			}
			else if (needsRetry())
			{
				manager.downloadStats.retryCount++;

				manager.uploadStats.countDone();
			}
		}

		// A large download is unrouted here too, covering requests that end before download's loop
		// finishes.
		if (manager.isLargeDownload(this))
			manager.removeRoute(this);
	}


	/**
	 * RETRY is ignored after a terminal state. Byte counters, ranges and buffer are kept so the
	 * next connect and execute resume; reset also clears the status so needsRetry treats the
	 * response as missing.
	 */
	public final void retry(boolean reset)
	{
		setState(ItemState.RETRY);

		closeConnection();

		if (reset)
			statusCode = -1;
	}


	public final byte[] getBuffer()
	{
		return buffer;
	}


	/**
	 * Bytes received but still held in buffer, by the same rule download uses: 3000 bytes of
	 * unknown length gives 3000, and a 2000000-byte non-small file gives 0.
	 */
	public final int getBufferedLength()
	{
		return (smallFile || (totalBytes < 0 && bytesDone < 8192)) ? (int) bytesDone : 0;
	}


	/**
	 * buffer must already be allocated, which happens in download.
	 */
	public final int getFreeSpace()
	{
		return buffer.length - getBufferedLength();
	}


	/**
	 * Only GET requests get a Range header, which replaces any existing one. The original end is
	 * kept only if it is not before the new start, so 1300 with end 1999 gives bytes=1300-1999,
	 * while 2500 gives bytes=2500-.
	 */
	private void updateRangeHeader(long range)
	{
		if (method != HttpMethod.GET)
			return;

		String value = "bytes=";
		if (0 <= range)
		{
			value += Long.toString(range);
		}
		value += "-";

		long last = ranges[1];
		if (0 <= last && range <= last)
		{
			value += Long.toString(last);
		}

		BasicHeader header = new BasicHeader("Range", value);
		headers.updateHeader(header);

		if (AgentConfig.isDebug())
			AmsLog.logInfo("PROJX", tag, "update " + header);
	}


	/**
	 * Counts connects made while on network type 0, after any changeNetworkType moves.
	 */
	public final int getPrimaryConnects()
	{
		return connectCountNet0;
	}


	public final long getBytesUploaded()
	{
		return bytesUploaded;
	}


	public final long getBytesUploadedPrimary()
	{
		return bytesUploadedPrimary;
	}
}
