/*
 * Callback pair: NotifyTask calls onUpdate with a report handle; onReset is separate.
 */
package com.lanverio.mao.report;

public interface PlaybackListener {

	public void onUpdate(ReportHandle report);

	public void onReset();

}
