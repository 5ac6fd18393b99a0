package com.lanverio.agent.sdk;

import android.net.Uri;

/**
 * SDK와 에이전트가 Intent extra로 주고받는 키와 값의 유형. 열거형 값은 Serializable extra로 전달된다.
 */
public final class Types
{
	/** 에이전트의 동의/정책 정보를 제공하는 ContentProvider 주소 (columns: agreed, policychanged) */
	public static final Uri providerUri = Uri.parse("content://com.lanverio.mao.agent.contentprovider/db");

	/** 클라이언트 서비스 유형. 순서가 등록 플래그 1, 2, 4, 8, 16, 32 에 대응한다. */
	public enum ServiceType
	{
		INTERFACE, ACTIVITY, STREAM, DOWNLOAD, UPLOAD, WEB
	}

	public enum MediaType
	{
		VIDEO, AUDIO, DATA, DATAX, NONE
	}

	public enum AgentPlayerState
	{
		CREATED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, DESTROYED, ERROR,
		SEEK, SEEK_DONE, BUFFER_UPDATED, BUFFERING_BEGIN, BUFFERING_END
	}

	public enum DownloadState
	{
		PAUSED_BYUSER, PAUSED_BYNET
	}

	/** Intent extra 키; name()을 키 문자열로 쓴다. */
	public enum Extra
	{
		AGENT_ALLOW_CELL, AGENT_ALLOW_CELL_AUDIO, AGENT_ALLOW_CELL_VIDEO, AGENT_DOWNLOAD_MODE,
		AGENT_DOWNLOAD_STATE, AGENT_EXCEPTION, AGENT_MEDIA_TYPE, AGENT_PACKAGE_INFO,
		AGENT_PLAYER_BUFFER, AGENT_PLAYER_DURATION, AGENT_PLAYER_ERROR, AGENT_PLAYER_POSITION,
		AGENT_PLAYER_SEEK_POSITION, AGENT_PLAYER_STATE, AGENT_REDIRECT, AGENT_SDKVERSION,
		AGENT_SERVICE_BINDER, AGENT_SERVICE_TYPE, AGENT_TIMESTAMP, AGENT_URL, AGENT_USERINPUT,
		REDIRECT_AGENT
	}

	private Types()
	{
	}
}
