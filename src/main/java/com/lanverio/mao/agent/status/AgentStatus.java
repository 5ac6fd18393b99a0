package com.lanverio.mao.agent.status;

/**
 * Lifecycle states run from UNDEFINED to AGENT_EVENT; the values from CLIENT_CONNECTION_ERROR on
 * describe failures. Append new values at the end so existing ordinals stay unchanged.
 */
public enum AgentStatus {
    UNDEFINED,
    AGENT_IDLE,
    AGENT_STARTED,
    AGENT_SESSION_CHANGED,
    AGENT_STOPPED,
    AGENT_RUNNING,
    AGENT_BUFFER_FULL,
    AGENT_WAITING,
    AGENT_RESUME,   // 재생 중
    AGENT_COMPLETED,
    AGENT_STANDBY,  // 대기 중
    AGENT_TIMER,
    AGENT_BUFFER_STATE,
    AGENT_EVENT,

    CLIENT_CONNECTION_ERROR,    // 클라이언트 서버 연결에 실패 했을 경우
    CLIENT_NO_RESPONSE_ERROR,   // 클라이언트 서버 응답이 없을 경우
    CLIENT_TIME_OUT,            // 수신 타입아웃에 도달한 경우
    CLIENT_DOWNLOAD_ERROR,     // 다운로드 실패한 경우
    CLIENT_INVALID_RESPONSE,    // 비정상 응답이 수신한 경우
    CLIENT_NEED_AUTHENTICATE,
    INTERNAL_ERROR,
    FILE_NOT_FOUND,             // 다운로드가 필요한 파일이 없는 경우
    UNEXPECTED_STATUS_CODE,
    INVALID_RESPONSE,
    FIRST_CONNECTION_ERROR,
    REQUEST_RETRY_TIME_OUT,
    AN_WAITING_TIME_OUT
}
