/*
 * Receives scan results from the engine and turns a usable candidate into a scheduled
 * CarrotCandidateCheckTask. In debug builds it first logs the candidate and shows it as an
 * on-candidate event. A task is scheduled only while the agent's connector reports idle.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.CarrotScanListener;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;

/**
 * 스캔 결과로 후보가 전달되었을 때 호출되는 콜백. 연결 가능하면 CarrotCandidateCheckTask를 예약한다.
 */
final class CarrotCandidateListener implements CarrotScanListener {
	/**
	 * Package-visible because CarrotCandidateCheckTask reads it through this listener.
	 */
	final CarrotAgent manager;

	CarrotCandidateListener(final CarrotAgent manager) {
		this.manager = manager;
	}

	@Override
    public final void onScanResult(final ScanHistory currentCandidate) {
        // A null candidate, or one whose session has no BSSID, is ignored and nothing is
        // scheduled.
        if (currentCandidate != null && currentCandidate.session.bssid != null) {
            if (AgentConfig.isDebug()) {
                /* formatting candidate status */
                String currentCandidateStatus = currentCandidate.session.bssid + "/" + currentCandidate.session.security + "/"
                        + currentCandidate.session.channel + "/" + CarrotAgent.formatSsid(currentCandidate.session.ssid);
                AgentLog.logDebug("PROJX", manager.logTag, "Carrot, onCandidate() ===> " + currentCandidateStatus);
                /* dispatching event */
                if (manager.listener != null) {
                    manager.listener.showStatus(CarrotEvent.CARROT_ON_CANDIDATE, currentCandidateStatus, Color.GREEN);
                }
            }
            /* checking connection status */
            if (manager.connector.isIdle()) {
                // Passing this listener lets the task reach the agent. The delay is 0 ms while the
                // connector still reports idle and 2000 ms otherwise.
                manager.scheduler.schedule(new CarrotCandidateCheckTask(this, "XNetHandler:connect", currentCandidate), manager.connector.isIdle() ? 0 : 2000);
            }
        }
    }
}
