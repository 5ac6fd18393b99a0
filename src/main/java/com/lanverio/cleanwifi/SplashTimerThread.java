/*
 * Waits on a worker thread for the splash to be ready, then moves on. The loop polls every 100 ms
 * while the cleanup task has not set loaded, or while the activity is still resumed and at most
 * 1000 ms have been counted. After the loop, the thread hides the progress bar, opens the next
 * screen unless back was pressed, and finishes the splash. The next screen is the guide while
 * option U100 is off and the main screen once it is on. The same handoff also runs on interruption
 * and on any other throwable, which is rethrown afterwards.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;

import com.lanverio.app.base.WorkerThread;
import com.lanverio.mao.agent.AgentPrefs;

final class SplashTimerThread extends WorkerThread {

	SplashTimerThread(SplashActivity activity, String threadName) {
		super(threadName);
		this.splashActivity = activity;
	}

	final SplashActivity splashActivity;

	@Override
	public final void doWork() {
		try {
			// The time is counted from the thread's start, not from loading. If loading takes 300
			// ms and the user never touches, the loop sleeps at counts 0 through 1000 and ends
			// near 1100 ms. If loading takes 2000 ms, the loop ends as soon as loaded is true.
			for (int elapsedTime = 0;!splashActivity.loaded || (splashActivity.resumed && elapsedTime <= 1000); elapsedTime += 100) {
				sleep(100);
			}

		} catch (InterruptedException ie) {
			// An interrupt skips the rest of the wait but still hands off to the next screen.
			splashActivity.runOnUiThread(new HideProgressRunnable(this));

			if (!splashActivity.backPressed) {
				if(!AgentPrefs.isOptionU100()){
					Intent setGuideIntent = new Intent(splashActivity.context, StartingGuideActivity.class);
					splashActivity.startActivity(setGuideIntent);
				}else{
					Intent splash = new Intent(splashActivity.context, MainActivity.class);
					splashActivity.startActivity(splash);

				}
			}

			splashActivity.finish();
			return;

		} catch (Throwable e) {
			splashActivity.runOnUiThread(new HideProgressRunnable(this));

			if (!splashActivity.backPressed) {
				if(!AgentPrefs.isOptionU100()){
					Intent setGuideIntent = new Intent(splashActivity.context, StartingGuideActivity.class);
					splashActivity.startActivity(setGuideIntent);
				}else{
					Intent splash = new Intent(splashActivity.context, MainActivity.class);
					splashActivity.startActivity(splash);

				}
			}

			splashActivity.finish();

			// The splash has already been finished when the error is passed on to WorkerThread.
			throw e;
		}

		// The view change is posted to the UI thread because this code runs on the worker thread.
		splashActivity.runOnUiThread(new HideProgressRunnable(this));

		if (!splashActivity.backPressed) {
			// StartClickListener turns U100 on when the user accepts, so later launches go
			// straight to the main screen.
			if(!AgentPrefs.isOptionU100()){
				Intent setGuideIntent = new Intent(splashActivity.context, StartingGuideActivity.class);
				splashActivity.startActivity(setGuideIntent);

			}else{
				Intent splash = new Intent(splashActivity.context, MainActivity.class);
				splashActivity.startActivity(splash);

			}
		}

		splashActivity.finish();
	}

}
