/*
 * Hosts the quality setup page shown after the guide and stores the chosen stream quality.
 * onCreate adds one GuideSettingFragment under the tag "FirstPage", or finds it again after a
 * restore. The confirm button and the back key both call finishSetup. finishSetup saves LQ or MQ,
 * reports the choice, opens the main screen and finishes this activity.
 */
package com.lanverio.cleanwifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

public class StartingGuide2Activity extends APFragmentActivity {

    private final String TAG = "StartingGuide2Activity@" + Integer.toHexString(hashCode());

    @Override
    final public String getActivityName() {
        return "StartingGuide2Activity";
    }

    private GuideSettingFragment firstPageFragment;
    /**
     * Set in onCreate before the fragment is added. GuideSettingFragment inflates its view with
     * this context.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_main2);

        // Agent configuration is initialized here as well as on the splash, before the fragment is
        // created or any preference is written.
        AgentConfig.initialize(this);

        activity = this;
        // The fragment is added only on a fresh start; after a restore the fragment manager brings
        // back its own, which is looked up by its tag.
        if (savedInstanceState == null) {
            firstPageFragment = new GuideSettingFragment(this);
            getSupportFragmentManager().beginTransaction().add(R.id.container, firstPageFragment, "FirstPage").commit();
        } else {
            firstPageFragment = (GuideSettingFragment) getSupportFragmentManager().findFragmentByTag("FirstPage");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave without a choice. It saves the current selection and continues, like
        // the confirm button.
        finishSetup();
    }

    /**
     * Stores the enum ordinal of the chosen quality. When the LQ radio is unchecked, MQ is stored.
     * If any step throws, for example because no fragment was found, the error is only logged and
     * this screen stays open.
     */
    final void finishSetup() {
        try {
            if (firstPageFragment.isLqSelected()) {
                AgentPrefs.setCodeX1102(StreamQuality.LQ.ordinal());

                EventLogger.getInstance(this);
                AnalyticsReporter.addUbReport(EventLogger.setNetworkPolicy(StreamQuality.LQ, true).toMap());
            } else {
                AgentPrefs.setCodeX1102(StreamQuality.MQ.ordinal());

                EventLogger.getInstance(this);
                AnalyticsReporter.addUbReport(EventLogger.setNetworkPolicy(StreamQuality.MQ, true).toMap());
            }
            // The main screen is started before this activity finishes, so the task never shows an
            // empty gap.
            startActivity(new Intent(this, MainActivity.class));
            finish();

        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", TAG, t);
        }
    }

}
