/*
 * Statistics screen with two pages in a ViewPager, a page indicator and a back button. onCreate
 * wires the adapter and listeners, and onDestroy unwires them. onStart reports page entry and
 * opens the usage tracker. onStop reports exit and closes the tracker, so the tracker is open only
 * while the screen is started. The back key is forwarded only when the fragment on the indicator's
 * current page is not active.
 */
package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.views.PageIndicatorView;

/**
 * Stats page task
 * 
 */

public class StatsActivity extends APFragmentActivity {
    final String TAG = "StatsActivity@" + Integer.toHexString(hashCode());

    @Override
    final public String getActivityName() {
        return "StatsActivity";
    }

    private ViewPager viewPager;
    PageIndicatorView pageIndicator;

    private ImageButton backButton;

    StatsPagerAdapter statsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        backButton = (ImageButton) findViewById(R.id.arrow_back_bt);

        statsPagerAdapter = new StatsPagerAdapter(this, getSupportFragmentManager());

        // The indicator is fixed at two pages, independent of the adapter.
        pageIndicator.setPageCount(2);

        // The back button and page listener are set here once, and onDestroy clears them.
        backButton.setOnClickListener(backClickListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(statsPagerAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // ubtrack begin
        EventLogger.getInstance(this);
        AnalyticsReporter.addUbReport(EventLogger.pageEnter(PageName.Stats).toMap());

        // The tracker is opened with the application context. The close in onStop balances this
        // open on every start and stop cycle.
        UsageTracker.getInstance(getApplicationContext()).open();
    }

    @Override
    protected void onStop() {

        // ubtrack end
        EventLogger.getInstance(this);
        AnalyticsReporter.addUbReport(EventLogger.pageExit(PageName.Stats).toMap());

        // The tracker is closed before the superclass stop handling runs.
        UsageTracker.getInstance(getApplicationContext()).close();

        super.onStop();
    }

    private View.OnClickListener backClickListener = new StatsCloseListener(this);

    private ViewPager.OnPageChangeListener pageChangeListener = new StatsPageChangeListener(this);

    @Override
    protected void onDestroy() {
        backButton.setOnClickListener(null);

        viewPager.setOnPageChangeListener(null);
        viewPager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The page index comes from the indicator, not the pager. When that page's fragment
        // reports isActive() as true, the back press is consumed and nothing else happens here.
        if (!statsPagerAdapter.fragmentAt(pageIndicator.getCurrentPage()).isActive()) {
            super.onBackPressed();
        }
    }
}
