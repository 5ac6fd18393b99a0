/*
 * Report listener tied to an APFragmentActivity; in debug builds only, it opens ExceptionActivity
 * with the error text and the given duration as extras, and other builds ignore reports.
 */
package com.lanverio.app.base;

import android.content.Intent;

import com.lanverio.mao.activity.ExceptionActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.ReportListener;

final class FragmentExceptionReporter implements ReportListener
{
	final APFragmentActivity activity;

	FragmentExceptionReporter(APFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReport(String error, int duration)
	{
		if (AgentConfig.isDebug()) {
			Intent intent = new Intent(activity.getApplicationContext(), ExceptionActivity.class);
			intent.putExtra("com.lanverio.mao.exception.message", error);
			intent.putExtra("com.lanverio.mao.exception.timeout", duration);
			// Makes the error screen start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
}
