/*
 * Runs after the scan listener passes it a candidate and decides whether to stop the engine or
 * connect to that candidate. It reaches the shared CarrotAgent through the listener's manager
 * field. If the agent is active and already connected to the candidate's BSSID, it stops with "후보
 * 없음" unless the engine's last state is the verifying label. If the candidate's SSID is in the
 * disabled list, it also stops. Otherwise it sets a connecting phase that includes the BSSID and
 * calls connectTo on the candidate's session.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotCandidateCheckTask extends NamedRunnable {
    /**
     * Held only to reach the agent through its manager field.
     */
    private final CarrotCandidateListener manager;
    private final ScanHistory candidate;

    CarrotCandidateCheckTask(final CarrotCandidateListener manager, final String name, final ScanHistory candidate) {
        super(name);
        this.manager = manager;
        this.candidate = candidate;
    }

    @Override
    protected final void execute() {
        // Same BSSID as the current candidate: unless the engine's last state equals the literal
        // below, the run stops with the no-candidate state.
        if (manager.manager.isActive() == true && manager.manager.getConnectedNetwork() != null && CarrotAgent.isSameNetwork(manager.manager.getConnectedNetwork().bssid, candidate.session.bssid)) {
            /* same candidate as the current one */
            if (manager.manager.carrotEngine.getLastState() == "검증중") {
                /* nothing to do */
            } else {
                /* candidate가 없었다는 상태 표시 */
                manager.manager.setPhase(CarrotPhase.CARROT_STATE, "후보 없음");
                // The phase is set before stopCarrot, so the "후보 없음" label is already in place
                // when the stop runs.
                manager.manager.stopCarrot("onCandidate");
                if (manager.manager.listener != null) {
                    manager.manager.listener.showStatus(CarrotEvent.CARROT_STATE, "후보 없음", Color.GREEN);
                }
            }
        } else {
            // This check uses the SSID, whereas the branch above compares BSSIDs, so any access
            // point on a disabled network name is refused.
            if (manager.manager.isDisabledNetwork(candidate.session.ssid)) {
                AgentLog.logDebug("PROJX", manager.manager.logTag, "carrot, candidate is in disabled List. stopCarrot");
                /* candidate가 없었다는 상태 표시 */
                manager.manager.setPhase(CarrotPhase.CARROT_STATE, "후보 없음");
                if (manager.manager.listener != null)
                    manager.manager.listener.showStatus(CarrotEvent.CARROT_STATE, "in Disabled List", Color.GREEN);
                // The return skips the connecting branch below, so a disabled candidate never
                // reaches connectTo.
                manager.manager.stopCarrot("onscanResut");
                return;
            }
            /* candidate가 있었다는 상태 표시 */
            manager.manager.setPhase(CarrotPhase.CARROT_STATE, "연결중 " + candidate.session.bssid);
            if (manager.manager.listener != null)
                manager.manager.listener.showStatus(CarrotEvent.CARROT_STATE, "연결중", Color.GREEN);
            // The UI is told "연결중" before connectTo runs, so the display changes even if the
            // connect attempt fails.
            manager.manager.connectTo(candidate.session);
        }
    }
}
