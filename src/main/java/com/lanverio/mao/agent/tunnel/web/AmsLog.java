/*
 * Static logging front end that sends every message to the AMSX log target through Logger.
 * logException passes its Throwable to Logger.logErrorTo. The four level methods pass key, field1
 * and fixed to the matching Logger.emit call.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.log.LogTarget;
import com.lanverio.mao.log.Logger;

public final class AmsLog {
                                             
    public static final void logException(String key, String fixed, Throwable cause) {
        Logger.logErrorTo(LogTarget.AMSX, key, fixed, cause);
    }

    public static final void logError(String key, String field1, String fixed) {
        Logger.emitError(LogTarget.AMSX, key, field1, fixed);
    }
    
    public static final void logWarn(String key, String field1, String fixed) {
        Logger.emitWarning(LogTarget.AMSX, key, field1, fixed);
    }
    
    public static final void logInfo(String key, String field1, String fixed) {
        Logger.emitInfo(LogTarget.AMSX, key, field1, fixed);
    }
    
    public static final void logDebug(String key, String field1, String fixed) {
        Logger.emitDebug(LogTarget.AMSX, key, field1, fixed);
    }
}
