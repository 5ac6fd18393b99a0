/*
 * Runs the splash's background startup work on the activity's work scheduler. It prunes old rows
 * from five databases and updates the usage tracker. Only then does it set the activity's loaded
 * flag, which SplashTimerThread waits for. Because loaded is the last step, the splash never moves
 * on before every purge and the usage update have returned.
 */
package com.lanverio.cleanwifi;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.scan.db.ApDatabase;
import com.lanverio.mao.agent.scan.db.DailyApDatabase;
import com.lanverio.mao.agent.scan.db.DailySummaryDatabase;
import com.lanverio.mao.agent.scan.db.EventDatabase;
import com.lanverio.mao.agent.scan.db.WeekApDatabase;
import com.lanverio.mao.log.Logger;

final class SplashUserBehaviorTask extends NamedRunnable {

    final SplashActivity splashActivity;

    SplashUserBehaviorTask(SplashActivity splashActivity, String schedulingName) {
        super(schedulingName);
        this.splashActivity = splashActivity;
    }

    @Override
    protected final void execute() {
        Logger.logDebug("PROJX", splashActivity.TAG, "UserBehavior post------------------------------->");

        ApDatabase.getInstance(splashActivity.context).purgeExpired();
        DailyApDatabase.getInstance(splashActivity.context).pruneOld();
        DailySummaryDatabase.getInstance(splashActivity.context).purgeOldEntries();
        EventDatabase.getInstance(splashActivity.context).purgeOld();
        WeekApDatabase.getInstance(splashActivity.context).pruneExpired();

        // The tracker is opened, updated and closed in this order, all within this task.
        UsageTracker.getInstance(splashActivity.context).open();
        UsageTracker.getInstance(splashActivity.context).checkAndUpdate2();
        UsageTracker.getInstance(splashActivity.context).close();

        // Written last, so the timer's wait covers all of the work above. If any call above
        // throws, this line is not reached.
        splashActivity.loaded = true;
    }

}
