/*
 * Phase tags for widget updates; CarrotWidget.updateWidgets handles only INIT_NOTI, CANCEL_DONE
 * and CARROT_STATE specially.
 */
package com.lanverio.mao.agent.carrot;

public enum CarrotPhase {
    UI_CHANGE_NETWORK,
    UI_CHANGE_NETWORK_CANCEL,
    UI_CARROT_STATE,
    INIT_NOTI,
    SCAN_RESULT_STR,
    NETWORK_TYPE,
    CARROT_STATE,
    CANCEL_DONE,
}
