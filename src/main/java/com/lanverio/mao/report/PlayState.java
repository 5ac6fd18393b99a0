/*
 * Holds the same sixteen constants as PlayEvent, in the same order; SessionReporter2 logs CREATED
 * from it when built.
 */
package com.lanverio.mao.report;

public enum PlayState {
    UNDEFINED,
    CREATED,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    BUFFERING_START,
    BUFFERING_END,
    DOWNLOADED,
    COMPLETED,
    SEEK,
    SEEK_DONE,
    ERROR,
    ERROR_STARTED,
    ERROR_PLAYING,
    DESTROYED
}
