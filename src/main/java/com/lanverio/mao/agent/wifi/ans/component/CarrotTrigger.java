package com.lanverio.mao.agent.wifi.ans.component;

/*
 * 어떤 Trigger에 의해서 연결이 이루어졌는지를 판별하는데 쓰인다.
 */
public enum CarrotTrigger {
    /**
     * Passed to onConnectStateChanged so the callee can tell what led to the connection.
     */
    START,
    SCREEN_ON,
}
