/*
 * Click handler for the store link on the boost page. It records the click through
 * AnalyticsReporter, then opens a fixed store URI with an ACTION_VIEW intent started from the
 * fragment.
 */
package com.lanverio.cleanwifi.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.mao.report.AnalyticsReporter;

final class StoreLinkListener implements View.OnClickListener {
    final BoostingFragment fragment;

    StoreLinkListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        EventLogger.getInstance(this.fragment.activity);
        AnalyticsReporter.addUbReport(EventLogger.clickVitaminMarket().toMap());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.booster&hl=ko&referrer=utm_source%3DAPP%26utm_medium%3DCLEANWIFI"));
        this.fragment.startActivity(intent);
    }

}
