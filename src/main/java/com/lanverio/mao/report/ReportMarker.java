package com.lanverio.mao.report;

/**
 * Marker handed to a session reporter when it is created.
 */
public interface ReportMarker {

}
