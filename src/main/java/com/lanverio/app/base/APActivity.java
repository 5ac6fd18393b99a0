package com.lanverio.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.lanverio.mao.AgentApplication;

/**
 * Activity base with a main-thread and a work-thread TaskScheduler, both named after
 * getActivityName(); they run from onCreate to onDestroy.
 */
public abstract class APActivity extends Activity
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

	/**
	 * May be called from any thread; the dialog is shown on the main scheduler.
	 */
	public final void showAlertDialog(String message, String title)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		mainScheduler.post(new ShowDialogRunnable(this, getActivityName() + ":showDialog", builder));
	}

	/**
	 * May be called from any thread; the toast is shown on the main scheduler.
	 */
	public final void showToast(final String text)
	{
		mainScheduler.post(new NamedRunnable(getActivityName() + ":showToast") {
			@Override
			protected void execute()
			{
				Toast.makeText(APActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AgentApplication.incrementInstances();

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
