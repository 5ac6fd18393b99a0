/*
 * Reduced Service base that only builds main and worker TaskSchedulers named by getServiceTag()
 * and logs finalization; the schedulers are private and never started here.
 */
package com.lanverio.app.base;

import android.app.Service;

import com.lanverio.mao.log.ServiceLog;

public abstract class APServiceBase extends Service
{
	private final String tag = "APServiceBase@" + Integer.toHexString(hashCode());

	private TaskScheduler mainHandler;
	private TaskScheduler workHandler;

	public abstract String getServiceTag();

	public APServiceBase()
	{
		super();

		// getServiceTag() runs during construction, before subclass fields are set.
		mainHandler = new TaskScheduler(ThreadType.MAIN, getServiceTag());
		workHandler = new TaskScheduler(ThreadType.WORK, getServiceTag());
	}

	@Override
	protected void finalize() throws Throwable
	{
		ServiceLog.logInfo("PROJX", tag, ".finalize");
		super.finalize();
	}
}
