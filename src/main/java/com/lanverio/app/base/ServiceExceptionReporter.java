/*
 * Report listener for an APService, installed by its initialize(); it opens ExceptionActivity with
 * the error and duration only in debug builds.
 */
package com.lanverio.app.base;

import android.content.Intent;

import com.lanverio.mao.activity.ExceptionActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.ReportListener;

final class ServiceExceptionReporter implements ReportListener
{
	final APService service;

	ServiceExceptionReporter(APService service)
	{
		this.service = service;
	}

	@Override
	public final void onReport(String error, int duration)
	{
		if (AgentConfig.isDebug()) {
			Intent intent = new Intent(service.getApplicationContext(), ExceptionActivity.class);
			intent.putExtra("com.lanverio.mao.exception.message", error);
			intent.putExtra("com.lanverio.mao.exception.timeout", duration);
			// Required because a service has no task of its own to start an activity in.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}
}
