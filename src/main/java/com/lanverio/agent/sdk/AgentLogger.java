package com.lanverio.agent.sdk;

import android.util.Log;

/**
 * SDK 로그. 모든 로그를 "AgentSDK" 태그로 android.util.Log에 남긴다.
 */
public final class AgentLogger
{
	private static final String TAG = "AgentSDK";

	public static void logDebug(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void logInfo(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}

	public static void logError(String message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	public static void logErrorStack(Throwable error)
	{
		Log.e(TAG, String.valueOf(error), error);
	}

	private AgentLogger()
	{
	}
}
