package com.lanverio.mao;

import android.app.Application;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

public class AgentApplication extends Application {
    /**
     * Changed only by incrementInstances and decrementInstances; no lock guards it.
     */
    private static int instanceCount = 0;

    private final String tag = "Application@" + Integer.toHexString(hashCode());

    @Override
    public void onCreate() {
        Logger.logDebug("PROJX", tag, "onCreate");

        // Config failures are reported rather than thrown, so startup continues without them.
        try {
            AgentConfig.initialize(getApplicationContext());
        } catch (Throwable t) {
            DebugReporter.reportError(tag, t, 1100000000L);
        }

        // Runs after config setup, whether or not that setup succeeded.
        super.onCreate();
    }
    
    public static void incrementInstances() {
        instanceCount++;
    }

    public static void decrementInstances() {
        instanceCount--;
    }

    public static int getInstanceCount() {
        return instanceCount;
    }
}
