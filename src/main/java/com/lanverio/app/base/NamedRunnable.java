/*
 * Runnable base that names its task "APRunnable" or "APRunnable:task", wraps execute() in the
 * optional listener's onStart and onEnd, and reports any throwable under that name instead of
 * letting it escape.
 */
package com.lanverio.app.base;

import com.lanverio.mao.log.DebugReporter;

public abstract class NamedRunnable implements Runnable
{
	private RunnableListener listener;
	
	protected String name;
	private int index;

	public NamedRunnable()
	{
		name = "APRunnable";
		// -1 marks no index; it reaches the listener as is.
		index = -1;
	}

	public NamedRunnable(String task)
	{
		name = "APRunnable";
		if (task != null) {
			name += ":" + task;
		}
		index = -1;
	}
	
	public NamedRunnable(String task, int index)
	{
		name = "APRunnable";
		if (task != null) {
			name += ":" + task;
		}
		this.index = index;
	}

	public final void setListener(RunnableListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		try
		{
			if (listener != null) {
				listener.onStart(name, index);
			}
			execute();
			// Skipped when execute throws, so the listener then sees a start without an end.
			if (listener != null) {
				listener.onEnd();
			}
		}
		catch (Throwable error) {
			DebugReporter.reportError(name, error, 1020000000L);
		}
	}

	protected abstract void execute();
}
