package com.lanverio.mao.agent.wifi.ans.component;

/**
 * States of WifiConnector. A new connector starts in READING_CONFIGURATION.
 */
public enum ConnectorState {

	READING_CONFIGURATION,
	CONNECTING,
	WAITING_FOR_USER_RESPONSE, // 추천 알림 후 사용자 응답 대기 상태
	WAITING_FOR_WIFI_ON,
	WAITING_FOR_WIFI_OFF,
	IDLE;
}
