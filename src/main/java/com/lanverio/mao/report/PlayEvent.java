/*
 * Lists playback events from creation through preparing, playing, buffering, seeking and error
 * stages to destruction.
 */
package com.lanverio.mao.report;

public enum PlayEvent {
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
