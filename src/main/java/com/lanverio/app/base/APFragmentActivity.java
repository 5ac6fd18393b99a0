package com.lanverio.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanverio.mao.AgentApplication;
import com.lanverio.mao.log.DebugReporter;

/**
 * FragmentActivity base with a main-thread and a work-thread TaskScheduler, both named after
 * getActivityName(); they run from onCreate to onDestroy. Error reports open ExceptionActivity in
 * debug builds.
 */
public abstract class APFragmentActivity extends FragmentActivity
{
	private TaskScheduler mainScheduler;
	private TaskScheduler workScheduler;

	public abstract String getActivityName();

	public final TaskScheduler getMainScheduler()
	{
		return mainScheduler;
	}

	public final TaskScheduler getWorkScheduler()
	{
		return workScheduler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AgentApplication.incrementInstances();

		DebugReporter.setListener(new FragmentExceptionReporter(this));

		mainScheduler = new TaskScheduler(ThreadType.MAIN, getActivityName());
		workScheduler = new TaskScheduler(ThreadType.WORK, getActivityName());
		mainScheduler.start();
		workScheduler.start();
	}

	@Override
	protected void onDestroy()
	{
		mainScheduler.stop();
		workScheduler.stop();

		AgentApplication.decrementInstances();
		super.onDestroy();
	}
}
