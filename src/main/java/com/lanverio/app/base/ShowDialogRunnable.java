/*
 * Named task that creates and shows a dialog from the stored builder; each run creates a new
 * dialog from the same builder.
 */
package com.lanverio.app.base;

import android.app.AlertDialog;

final class ShowDialogRunnable extends NamedRunnable
{
	final APActivity activity;
	final AlertDialog.Builder dialogBuilder;
	
	ShowDialogRunnable(APActivity activity, String task, AlertDialog.Builder dialogBuilder)
	{
		super(task);
		this.activity = activity;
		this.dialogBuilder = dialogBuilder;
	}

	@Override
	public final void execute()
	{
		dialogBuilder.show();
	}
}
