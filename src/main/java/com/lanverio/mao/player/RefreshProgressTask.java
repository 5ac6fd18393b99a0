/*
 * Reusable task that applies stored progress values to an APVerticalProgressBar. update replaces
 * the values without running anything. execute pushes them to refreshProgress and then stores this
 * same task back in the bar's refreshProgressRunnable field.
 */
package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

final class RefreshProgressTask extends NamedRunnable {
	final APVerticalProgressBar bar;

	private int progress;
	private int max;
	private boolean indeterminate;

	public RefreshProgressTask(APVerticalProgressBar progressBar, int progresss, int max, boolean indeterminate) {		
        super();
        this.bar = progressBar;
        this.name = "RefreshProgressRunnable";
		this.progress = progresss;
		this.max = max;
		this.indeterminate = indeterminate;
	}
	
	@Override
	public final void execute() {
		bar.refreshProgress(progress, max, indeterminate);
		bar.refreshProgressRunnable = this;
	}
	
	public final void update(int progresss, int max, boolean indeterminate) {
		this.progress = progresss;
		this.max = max;
		this.indeterminate = indeterminate;
	}
};
