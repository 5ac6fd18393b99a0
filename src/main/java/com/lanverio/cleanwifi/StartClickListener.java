/*
 * Handles the start button on the last guide page. It records that the user accepted, then moves
 * on to the setup screen. It turns on option U100, reports the agreement, opens
 * StartingGuide2Activity and finishes the guide activity, so back does not return to the guide.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.view.View;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.report.AnalyticsReporter;

final class StartClickListener implements View.OnClickListener {
    StartClickListener(GuidePageFragment fragment) {
        this.fragment = fragment;
    }

    final GuidePageFragment fragment;

    @Override
    public final void onClick(View v) {
        // U100 is the option SplashTimerThread checks to send later launches to the main screen
        // instead of the guide.
        AgentPrefs.enableOptionU100();

        // ubtrack begin
        EventLogger.getInstance(fragment.activity.context);
        AnalyticsReporter.addUbReport(EventLogger.userAgreed(true).toMap());

        Intent intent = new Intent(fragment.activity.context, StartingGuide2Activity.class);
        fragment.activity.context.startActivity(intent);
        fragment.activity.finish();
    }
}
