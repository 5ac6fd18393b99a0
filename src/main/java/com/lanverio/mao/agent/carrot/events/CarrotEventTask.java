/*
 * Named runnable that holds one CarrotEvent with a detail string and an int. Its execute forwards
 * the LogView, detail and value unchanged to the static LogView method chosen by the event. All
 * fields are final and set only by the constructor.
 */
package com.lanverio.mao.agent.carrot.events;

import com.lanverio.app.base.NamedRunnable;

final class CarrotEventTask extends NamedRunnable {
    @Override
    protected final void execute() {
        // Each of the 18 CarrotEvent constants has a case, so every event reaches a handler. With
        // no default, a null event throws NullPointerException here.
        switch (event) {
            case COCOA_RESULT:
                LogView.showCocoaResult(outer, detail, value);
                break;
            case COCOA_RUNINFO:
                LogView.showCocoaRunningInfo(outer, detail, value);
                break;
            case CURRENT_NETINFO:
                LogView.showCurNetInfo(outer, detail, value);
                break;
            case DISABLED_NETINFO:
                LogView.showDisableList(outer, detail, value);
                break;
            case SYSTEM_TRAFFIC:
                LogView.showSystemTraffic(outer, detail, value);
                break;
            case NETWORK_LEVEL:
                LogView.showNetworkLevel(outer, detail, value);
                break;
            case RESERVE1:
                LogView.showCocoaResrv1(outer, detail, value);
                break;
            case RESERVE2:
                LogView.showCocoaResrv2(outer, detail, value);
                break;
            case STATE:
                LogView.showState(outer, detail, value);
                break;
            case LOCATION_INFO:
                LogView.showLocationInfo(outer, detail, value);
                break;
            case CARROT_STATE:
                LogView.showCarrotState(outer, detail, value);
                break;
            case CARROT_WIFI:
                LogView.showEnabledByCarrot(outer, detail, value);
                break;
            case CARROT_SCAN_TIMEOUT:
                LogView.showScanTimeout(outer, detail, value);
                break;
            case CARROT_SEARCH_TIMEOUT:
                LogView.showSearchTimeout(outer, detail, value);
                break;
            case CARROT_CONNECT_TIMEOUT:
                LogView.showConnectTimeout(outer, detail, value);
                break;
            case CARROT_CANDIDATE_LIST:
                LogView.showCandidateList(outer, detail, value);
                break;
            case CARROT_ON_CANDIDATE:
                LogView.showOnCandidate(outer, detail, value);
                break;
            case CARROT_SCAN_RESULT:
                LogView.showScanResult(outer, detail, value);
                break;
        }
    }

    /**
     * The name is passed to NamedRunnable. The other arguments are stored for execute to forward
     * later.
     */
    CarrotEventTask(LogView outer, String name, CarrotEvent event, String detail,
                    int value) {
        super(name);
        this.outer = outer;
        this.event = event;
        this.detail = detail;
        this.value = value;
    }

    /**
     * The LogView is handed as the first argument to whichever show method the event selects.
     */
    final LogView outer;
    final CarrotEvent event;
    final String detail;
    final int value;
}
