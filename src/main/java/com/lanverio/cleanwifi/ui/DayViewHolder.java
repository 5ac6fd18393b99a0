/*
 * Holds one history row's widgets, the record currently bound to it and a DayStatsLoader tied to
 * this holder, which the adapter cancels and posts again on each bind. The current date is
 * captured once, at construction, and the loader later uses it to label a row "today".
 */
package com.lanverio.cleanwifi.ui;

import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.usage.UsageTotals;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.ui2.views.PieChart;

import java.util.Calendar;

final class DayViewHolder {

    TextView dateText;
    PieChart pieChart;
    TextView percentText;
    TextView infoText;
    /**
     * Created once per holder, so every bind reuses the same loader instance.
     */
    NamedRunnable statsCallback;
    final DailyHistoryFragment owner;
    UsageTotals entry;
    int year;
    /**
     * Zero-based, as returned for Calendar.MONTH, matching how entry.month is used.
     */
    int month;
    int day;
    long dayStartMillis;

    final String dateFormat;

    public DayViewHolder(DailyHistoryFragment owner) {
        this.owner = owner;
        this.statsCallback = new DayStatsLoader(this);

        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        this.dayStartMillis = c.getTimeInMillis();
        this.dateFormat = owner.getString(R.string.daily_stats_strings);
    }
}
