/*
 * Stop steps whose ordinals index ServiceEventLog's stopEvents array, one latest line per
 * constant.
 */
package com.lanverio.mao.log;

public enum StopEvent {
    DESTROY_BEGIN,
    DESTROY_END,
    SERVER_STOP,
    ANS_STOP,
    CONN_STOP,
    FILE_STOP,
    VOD_STOP,
    HLS_STOP,
    AOD_STOP,
    WEB_STOP,
    NET_STOP,
    OVR_STOP,
    ANS_H_STOP,
    NET_H_STOP,
    OBS_H_STOP
}
