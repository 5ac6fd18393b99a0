/*
 * Keeps the guide's page indicator and analytics in step with the pager. On each selection, it
 * moves the indicator. When the page really changed, it reports leaving the previous page, reports
 * entering the new one, and stores the new index in the activity's currentPage. Scroll callbacks
 * are ignored.
 */
package com.lanverio.cleanwifi;

import android.support.v4.view.ViewPager;

import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

final class StartingGuidePageListener implements ViewPager.OnPageChangeListener {

    StartingGuidePageListener(StartingGuideActivity activity) {
        this.activity = activity;
    }

    final StartingGuideActivity activity;

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        try {
            // The indicator is updated on every selection, even when the page is the same.
            activity.pageIndicator.setCurrentPage(position);

            // For example, skipping from page 0 reports exit of 0 and entry of 3, then stores 3.
            // When currentPage is still -1, only the entry is reported.
            if (activity.currentPage != position) {
                // ubtrack begin
                if (activity.currentPage >= 0) {
                    EventLogger.getInstance(activity.context);
                    AnalyticsReporter.addUbReport(EventLogger.pageExitGuide(activity.currentPage).toMap());
                }
                EventLogger.getInstance(activity.context);
                AnalyticsReporter.addUbReport(EventLogger.pageEnterGuide(position).toMap());

                activity.currentPage = position;
            }
        } catch (Throwable e) {
            // Any failure in the indicator or the reports is logged, not thrown, so page changes
            // are not interrupted.
            Logger.logErrorTrace("PROJX", activity.TAG, e);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

}
