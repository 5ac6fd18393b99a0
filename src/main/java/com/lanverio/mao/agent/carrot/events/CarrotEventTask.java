package com.lanverio.mao.agent.carrot.events;

import com.lanverio.android.apps.analytics.NamedTask;

/**
 * Holds one log event and, when executed, passes detail and value to the LogView method selected
 * by event.
 */
final class CarrotEventTask extends NamedTask {
    @Override
    protected final void execute() {
        // There is no default case, so every CarrotEvent constant needs a case here or its events
        // are dropped silently. A null event throws NullPointerException.
        switch (event) {
            case COCOA_RESULT:
                outer.logCocoaResult(detail, value);
                break;
            case COCOA_RUNINFO:
                outer.logLogInfoV2(detail, value);
                break;
            case CURRENT_NETINFO:
                outer.logNetInfo(detail, value);
                break;
            case DISABLED_NETINFO:
                outer.logDisabledNetInfo(detail, value);
                break;
            case SYSTEM_TRAFFIC:
                outer.logTraffic(detail, value);
                break;
            case NETWORK_LEVEL:
                outer.logLevel(detail, value);
                break;
            case RESERVE1:
                outer.logPing(detail, value);
                break;
            case RESERVE2:
                outer.logInAppPush(detail, value);
                break;
            // STATE goes to logCarrot and CARROT_STATE goes to logState. Match these by the case
            // label, not by the method name.
            case STATE:
                outer.logCarrot(detail, value);
                break;
            case LOCATION_INFO:
                outer.logLocationInfo(detail, value);
                break;
            case CARROT_STATE:
                outer.logState(detail, value);
                break;
            case CARROT_WIFI:
                outer.logWifi(detail, value);
                break;
            case CARROT_SCAN_TIMEOUT:
                outer.logScanTimeout(detail, value);
                break;
            case CARROT_SEARCH_TIMEOUT:
                outer.logSearchTimeout(detail, value);
                break;
            case CARROT_CONNECT_TIMEOUT:
                outer.logConnectTimeout(detail, value);
                break;
            case CARROT_CANDIDATE_LIST:
                outer.logCandidates(detail, value);
                break;
            case CARROT_ON_CANDIDATE:
                outer.logOnCandidate(detail, value);
                break;
            case CARROT_SCAN_RESULT:
                outer.logScanResult(detail, value);
                break;
        }
    }

    /**
     * Every field is final and set only here, so the values logged are the ones passed at
     * creation.
     */
    CarrotEventTask(LogView outer, String name, CarrotEvent event, String detail,
                    int value) {
        super(name);
        this.outer = outer;
        this.event = event;
        this.detail = detail;
        this.value = value;
    }

    final LogView outer;
    final CarrotEvent event;
    final String detail;
    final int value;
}
