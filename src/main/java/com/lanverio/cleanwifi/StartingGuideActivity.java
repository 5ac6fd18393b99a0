/*
 * Runs the first-run guide as a ViewPager of four GuidePageFragments supplied by
 * StartingGuidePagerAdapter. A PageIndicatorView follows the pager. StartingGuidePageListener
 * keeps the indicator and currentPage in step and reports page enter and exit events. The pages
 * reach back into this activity for its context, pager and finish(). Leaving with back reports
 * that the user did not agree. Pressing start on the last page reports agreement and opens the
 * setup screen.
 */
package com.lanverio.cleanwifi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.views.PageIndicatorView;

/**
 * Guide activity
 */
public class StartingGuideActivity extends APFragmentActivity {

	final String TAG = "StartingGuideActivity@" + Integer.toHexString(hashCode());

	@Override
	final public String getActivityName() {
		return "StartingGuideActivity";
	}

    /**
     * Shared with the page fragments' listeners and the page listener, which use it to build
     * intents and reports.
     */
    Context context;
    private StartingGuidePagerAdapter pagerAdapter;
    ViewPager viewPager;
    PageIndicatorView pageIndicator;

    /**
     * -1 means no page-enter event has been reported yet for this instance.
     */
    int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_main);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current page alive. Pages further away are stopped,
        // and their pictures are dropped.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        pagerAdapter = new StartingGuidePagerAdapter(this, getSupportFragmentManager());

        context = this;
        // Gives AgentPrefs this activity's context before the guide's listeners write preferences.
        AgentPrefs.setContext(this);

        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new StartingGuidePageListener(this);

    @Override
	protected void onStart() {
		super.onStart();
		// The pager does not report selecting its first page, so the enter event for page 0 is
		// sent here once. Later starts skip it because currentPage is then at least 0.
		if (currentPage < 0) {
			// ubtrack begin
			EventLogger.getInstance(context);
			AnalyticsReporter.addUbReport(EventLogger.pageEnterGuide(0).toMap());
			currentPage = 0;
		}
	}
	
    @Override
    public void onBackPressed() {
        // ubtrack begin
        EventLogger.getInstance(context);
        // Any back press from the guide is reported as not agreeing, before the default back
        // handling closes the screen.
        AnalyticsReporter.addUbReport(EventLogger.userAgreed(false).toMap());
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
		// The listener and adapter are detached before the activity is torn down.
		viewPager.setOnPageChangeListener(null);
		viewPager.setAdapter(null);
		super.onDestroy();
	}
    
}
