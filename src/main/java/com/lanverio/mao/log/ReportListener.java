/*
 * Callback that receives a report's text and its notify code.
 */
package com.lanverio.mao.log;

public interface ReportListener {
    void onReport(String report, int code);
}
