/*
 * Runnable that puts the carrot widgets back in the WIFI_READY state, the same state
 * CarrotEngine.destroy draws.
 */
package com.lanverio.mao.agent.carrot;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.NamedRunnable;

//postResetCarrot()에서 실행되는 Runnable, Task.
final class CarrotWidgetResetTask extends NamedRunnable {
	/**
	 * Must be assigned before execute runs. If it is still null, nothing is updated and only a
	 * message is logged.
	 */
	public Context context;
	
	@Override
	protected final void execute() {
		if (context != null) {
			AgentLog.logWarning("PROJX", "CarrotWidget", "carrotwidget, postResetCarrot--OK!!");

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			CarrotWidget.updateWidgets(context, widgetManager, CarrotPhase.CARROT_STATE, "WIFI_READY");  
		}
		else {
			AgentLog.logInfo("PROJX", "CarrotWidget", "contextStatic = null!!");
		}
	}

}
