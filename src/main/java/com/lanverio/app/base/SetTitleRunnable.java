/*
 * Named task that sets the given activity window's title when run.
 */
package com.lanverio.app.base;

final class SetTitleRunnable extends NamedRunnable
{
	final APActivity activity;
	final String title;
	
	SetTitleRunnable(APActivity activity, String task, String title)
	{
		super(task);
		this.activity = activity;
		this.title = title;
	}

	@Override
	public final void execute()
	{
		activity.getWindow().setTitle(title);
	}
}
