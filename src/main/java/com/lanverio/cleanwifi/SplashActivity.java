/*
 * Splash screen that holds the user until background cleanup is done and, if the user stays idle,
 * about one second has passed since the timer started. On its first resume it schedules
 * SplashUserBehaviorTask, which sets loaded, and starts SplashTimerThread, which polls loaded and
 * resumed. The timer then hides the progress bar, opens the next screen and finishes this
 * activity. Touching the screen or pressing back after loading clears resumed to end the wait
 * early. Pressing back also sets backPressed, which makes the timer finish without opening
 * anything.
 */
package com.lanverio.cleanwifi;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanverio.app.base.APActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.report.AnalyticsReporter;

/**
 * Splash page task
 */
public class SplashActivity extends APActivity {
    final String TAG = "SplashActivity@" + Integer.toHexString(hashCode());

	@Override
	public final String getActivityName() {
		return "SplashActivity";
	}

	Context context;
	private ImageView splashImage = null;
	ProgressBar progressBar;

	/**
	 * The three flags are volatile because the UI thread, the scheduled task and the timer thread
	 * all read or write them.
	 */
	volatile boolean resumed = false;
	volatile boolean backPressed = false;
	protected volatile boolean loaded = false;

	/**
	 * Set once the cleanup task is scheduled and the timer is started.
	 */
	private boolean timerStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Analytics is started and enabled only if it is not already running, so returning to the
		// splash does not start it twice.
		AgentConfig.initialize(this);
        if(!AnalyticsReporter.isStarted()) {
            AnalyticsReporter.start(this);
            AnalyticsReporter.enable();
        }
		
		// Kept for the timer thread and the cleanup task, which build intents and open databases
		// with it.
		context = this;

		((TextView) findViewById(R.id.versionTv)).setText(AgentConfig.getFullVersion());
		splashImage = (ImageView) findViewById(R.id.splashIv);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The splash view's background must be an AnimationDrawable, or this cast fails.
		AnimationDrawable logoAnimation = (AnimationDrawable) splashImage.getBackground();
		logoAnimation.start();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, but the cleanup task and the timer are only started on the first
		// resume of this instance.
		resumed = true;

		if (!timerStarted) {
			timerStarted = true;
			getWorkScheduler().schedule(new SplashUserBehaviorTask(this, "SplashActivity:onResume"));
		    new SplashTimerThread(this, "splashTread").start();
		}
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until loading ends. The first back while still waiting only stops the
		// wait and sets backPressed. A later back, when resumed is already false, goes to the
		// default handling.
		if (loaded) {
			if (resumed) {
				resumed = false;
				backPressed = true;
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down clears resumed, so once loaded is true the timer stops waiting instead of
		// holding the remaining time. Returning true consumes every touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resumed = false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		//set null to image resource for memory
		if (splashImage != null) {
			// Setting resource 0 drops the splash image from the view when the activity is
			// destroyed.
			splashImage.setImageResource(0);
		}

		super.onDestroy();

	}

}
