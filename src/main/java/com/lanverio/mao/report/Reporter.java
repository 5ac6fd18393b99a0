/*
 * Contract for a session reporter: report access, event-coded dispatch, cell-id refresh, and stop.
 */
package com.lanverio.mao.report;

public abstract interface Reporter {
    public abstract ReportPlayX getReport();

    public abstract void report2(int eventCode);

    public abstract void updateCellId();

    public abstract void stop();
}
