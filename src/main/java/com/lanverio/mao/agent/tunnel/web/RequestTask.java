/*
 * Performs one HTTP range request for a ReqChunk on the chunk's chosen network. It waits for the
 * network, connects from the chunk's local address and checks the binding. It then sends a range
 * request, validates the status, content type and body length, and streams the body through
 * manager.readData. Each failure calls retryLater with a reason code and a delay of 0 or 1000 ms,
 * then closes the connection. Chunk state and startTime are rechecked after each blocking step, so
 * a chunk stopped meanwhile is given up.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.os.SystemClock;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.HttpCoreConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

final class RequestTask extends NamedRunnable
{
	final XStreamManager manager;
	final ReqChunk chunk;

	RequestTask(XStreamManager manager, String threadName, ReqChunk chunk)
	{
		super(threadName);
		this.manager = manager;
		this.chunk = chunk;
	}

	@Override
	protected final void execute()
	{
		DownloadContent task = chunk.task;
		if (task == null) return;
		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", manager.logTag,
				"request(" + chunk + ")");
		}

		// The profiler may be null, so every record call is guarded.
		TrafficProfile profiler = task.getProfiler();
		int cnt, netType = chunk.netType;

		if (profiler != null)
		{
			profiler.recordTry(netType);
		}

		// The loop checks up to five times, sleeping one second after each refusal. If the network
		// is never allowed, cnt ends at 5 after about five seconds and the chunk gets
		// NET_WAIT_TIMEOUT.
		for (cnt = 0; cnt < 5; cnt++)
		{
			// 중지된 요청인 경우 !!!
			if (chunk.state != 0 || chunk.startTime < 0)
			{
				manager.retryLater(chunk, netType, 0, "INVALID_STATE");
				return;
			}
			if (manager.connectivity.isAllowedStrict(netType))
			{
				break;
			}
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", manager.logTag,
					"waiting network[" + netType + "] count = " + (cnt + 1) + " on " + chunk);
			}
			SystemClock.sleep(1000);
		}
		if (cnt >= 5)
		{
			manager.retryLater(chunk, netType, 0, "NET_WAIT_TIMEOUT");
			return;
		}

		// When the chunk uses network 0 while network 1 is also allowed, the task is paused once
		// routing for its host succeeds. The network-0 failure paths below undo the pause.
		if (netType == 0 && manager.connectivity.isAllowed(1))
		{
			if (!task.isPaused() && manager.requestRouteHost(task.getHostName()))
			{
				task.setPaused(true);
			}
		}

		long current = System.currentTimeMillis();

		// open connection !!!
		HttpCoreConnection connection;
		try
		{
			// chunk.address may be null when the manager had no network monitor.
			connection = manager.connect(task.getHost(), chunk.address);

			// 네트워크 바인딩이 설정된 경우 !!!
			if (manager.routeManager.isEnabled() && connection != null)
			{
				InetAddress wifiAddress = manager.networkMonitor.getLocalAddress(1);
				// The socket's real local address must match the requested network. For type 1 it
				// must equal network 1's local address; for type 0 it must differ from it. A
				// mismatch is retried after 1000 ms.
				if (netType == 1)
				{
					if (wifiAddress != null && !wifiAddress.equals(connection.getLocalAddress()))
					{
						if (AgentConfig.isDebug())
						{
							WebManager.log("XStream net type change : " + netType + " -> " + 0 + ", " +
								"requestAddress = " + wifiAddress + ", realAddress = " + connection.getLocalAddress() +
								" on " + chunk);
						}
						manager.retryLater(chunk, netType, 1000, "NET_TYPE_CHANGED");
						XStreamManager.closeConnection(connection, null);
						return;
					}
				}
				else if (netType == 0)
				{
					if (wifiAddress != null && wifiAddress.equals(connection.getLocalAddress()))
					{
						if (AgentConfig.isDebug())
						{
							WebManager.log("XStream net type change : " + netType + " -> " + 1 +
								", same to wifiAddress = " + wifiAddress + " on " + chunk);
						}
						task.setPaused(false);
						manager.retryLater(chunk, netType, 1000, "NET_TYPE_CHANGED");
						XStreamManager.closeConnection(connection, null);
						return;
					}
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			// SocketTimeoutException is an IOException, so it must be caught first. Timeouts retry
			// at once, while other I/O errors wait 1000 ms.
			if (netType == 0)
			{
				task.setPaused(false);
			}
			manager.retryLater(chunk, netType, 0, "CONNECT_FAIL_TIMEOUT");
			return;
		}
		catch (IOException e)
		{
			if (netType == 0)
			{
				task.setPaused(false);
			}
			manager.retryLater(chunk, netType, 1000, "CONNECT_FAIL_IO_EXCEPTION");
			return;
		}

		long current2 = System.currentTimeMillis();

		if (profiler != null)
		{
			// Passes the connect time in milliseconds.
			profiler.recordTryStart((current2 - current), netType);
		}

		// 중지된 요청인 경우 !!!
		if (chunk.state != 0 || chunk.startTime < 0)
		{
			manager.retryLater(chunk, netType, 0, "INVALID_STATE");
			XStreamManager.closeConnection(connection, null);
			return;
		}

		long streamOffset = task.getOffset();
		// Example: stream offset 1000, chunk offset 500, size 200, bytesDone 50 requests bytes
		// 1550 through 1699. If the task size is 700, the last content byte is 1699, so the end
		// becomes -1.
		long requestOffset = streamOffset + chunk.offset + chunk.bytesDone;
		long requestEndOffset = streamOffset + chunk.offset + chunk.size - 1;

		// open-ended range when the chunk reaches the end of the content
		if (requestEndOffset >= streamOffset + (task.getSize() - 1))
		{
			requestEndOffset = -1;
		}

		HttpResponse response = null;
		try
		{
			response = manager.sendRequest(connection,
				task.getUrl(), requestOffset, requestEndOffset, task.getHeaders());
		}
		catch (SocketTimeoutException e)
		{
			manager.retryLater(chunk, netType, 0, "REQUEST_FAIL_TIMEOUT");
			XStreamManager.closeConnection(connection, null);
			return;
		}
		catch (HttpException e)
		{
			manager.retryLater(chunk, netType, 1000, "REQUEST_FAIL_HTTP_EXCEPTION");
			XStreamManager.closeConnection(connection, null);
			return;
		}
		catch (IOException e)
		{
			manager.retryLater(chunk, netType, 1000, "REQUEST_FAIL_IO_EXCEPTION");
			XStreamManager.closeConnection(connection, null);
			return;
		}

		current = System.currentTimeMillis();
		if (profiler != null)
		{
			// current is reused here, so recordTryEnd receives the time the request itself took.
			profiler.recordTryEnd((current - current2), netType);
		}

		// 중지된 요청인 경우 !!!
		if (chunk.state != 0 || chunk.startTime < 0)
		{
			manager.retryLater(chunk, netType, 0, "INVALID_STATE");
			XStreamManager.closeConnection(connection, null);
			return;
		}

		int statusCode = 0;
		// Only 200, 202 and 206 continue. 403, 404 and 416 also update the network monitor's
		// lists, and every other code is simply retried.
		switch (statusCode = response.getStatusLine().getStatusCode())
		{
			// success code !!!
			case 200:
			case 202:
			case 206:
				break;
			// client errors
			case 403:
			case 404:
			case 416:
				WebManager.log("XStream client error status code !!! : " +
					"code = " + statusCode + " on " + chunk +
					", url = " + task.getUrl() +
					", down = " + task.getTotalBytes() + "/" + task.getSize());

				// mark network check
				if (statusCode == 416)
				{
					// 416 removes the request from the monitor's list, while 403 and 404 add it to
					// the retry list. Both then retry after 1000 ms.
					manager.networkMonitor.removeFromList(task.getRequest());
				}
				else
				{
					manager.networkMonitor.addToRetryList(task.getRequest());
				}
				manager.retryLater(chunk, netType, 1000, "ERROR_STATUS_CODE[" + statusCode + "]");
				XStreamManager.closeConnection(connection, null);
				return;
			default:
				manager.retryLater(chunk, netType, 1000, "UNEXPECTED_STATUS_CODE[" + statusCode + "]");
				XStreamManager.closeConnection(connection, null);
				return;
		}

		Header contentHeader = response.getFirstHeader("Content-Type");
		// When no type is stored yet (prevType null), any response type is accepted.
		String contentType = " ";
		if (contentHeader != null)
		{
			contentType = contentHeader.getValue();
		}
		String prevType = task.getContentType();
		if (prevType != null && !prevType.equals(contentType))
		{
			WebManager.log("XStream content type is changed !!! : " +
				"previous = " + prevType + ", current = " + contentType + " on " + chunk +
				", url = " + task.getUrl() +
				", down = " + task.getTotalBytes() + "/" + task.getSize());
			manager.retryLater(chunk, netType, 1000, "CONTENT_TYPE_CHANGED");
			XStreamManager.closeConnection(connection, null);
			return;
		}

		long streamSize = -1;
		InputStream stream = null;
		HttpEntity entity = null;

		if ((entity = response.getEntity()) != null)
		{
			try
			{
				stream = entity.getContent();
			}
			catch (IllegalStateException e)
			{
				manager.retryLater(chunk, netType, 1000, "ENTITY_FAIL_ILLEGAL_STATE");
				XStreamManager.closeConnection(connection, null);
				return;
			}
			catch (IOException e)
			{
				manager.retryLater(chunk, netType, 1000, "ENTITY_FAIL_IO_EXCEPTION");
				XStreamManager.closeConnection(connection, null);
				return;
			}

			// HttpEntity reports -1 for an unknown length, so unknown or empty bodies fail the
			// check below.
			streamSize = entity.getContentLength();
		}

		if (stream == null || streamSize <= 0)
		{
			manager.retryLater(chunk, netType, 1000, "INVALID_STREAM_SIZE");
			XStreamManager.closeConnection(connection, stream);
			return;
		}

		// Check response size
		long requestSize = chunk.size - chunk.bytesDone;
		if (requestSize != streamSize)
		{
			WebManager.log("XStream range request is not supported !!! : " +
				"requestSize = " + requestSize + ", contentSize = " + streamSize + " on " + chunk +
				", url = " + task.getUrl() +
				", down = " + task.getTotalBytes() + "/" + task.getSize());
			// Mark as range request not supported
			manager.networkMonitor.removeFromList(task.getRequest());
			manager.retryLater(chunk, netType, 1000, "RANGE_REQUEST_FAIL");
			XStreamManager.closeConnection(connection, stream);
			return;
		}

		// Start writing the stream
		manager.readData(chunk, stream);
		XStreamManager.closeConnection(connection, stream);
	}
}
