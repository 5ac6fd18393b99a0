/*
 * Builds the text for one history row on the work queue and hands it to the main queue for
 * display. It reads the record from holder.entry at run time and looks up that day's access point
 * summary in DailySummaryDatabase by a "yyyy-MM-dd" key. From these it formats a date label, an
 * access point count line and a Wi-Fi time line. The strings go to a DayStatsUiUpdate posted on
 * the owning fragment's mainQueue, because widgets may be touched only on the main thread.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.usage.UsageTotals;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.scan.db.DailySummaryDatabase;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.util.TextCleaner;

import java.util.Calendar;
import java.util.Locale;

final class DayStatsLoader extends NamedRunnable {

    final DayViewHolder holder;

    DayStatsLoader(DayViewHolder owner) {
        this.holder = owner;
    }

    @Override
    protected final void execute() {
        CharSequence currentDateText = null;
        String dateStr;
        DailyCleanRecord r;
        String sRunTime;
        String sWifiTime;
        String dateText;
        StringBuffer sb;
        UsageTotals entry = this.holder.entry;
        Calendar c = Calendar.getInstance();
        // entry.month goes straight into Calendar.MONTH, so it is zero-based like Calendar's own
        // field.
        c.set(Calendar.YEAR, entry.year);
        c.set(Calendar.MONTH, entry.month);
        c.set(Calendar.DAY_OF_MONTH, entry.day);
        dateStr = DateUtil.formatDate(c.getTimeInMillis(), "yyyy-MM-dd");
        r = DailySummaryDatabase.getInstance(this.holder.owner.getActivity()).getSummary(dateStr);
        // A second calendar, set to midnight of the same day, is used only for the short month
        // name.
        c = Calendar.getInstance();
        c.set(Calendar.YEAR, entry.year);
        c.set(Calendar.MONTH, entry.month);
        c.set(Calendar.DAY_OF_MONTH, entry.day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Compares against the date captured when the holder was created, not the date at the time
        // this runs.
        if (entry.year == this.holder.year && entry.month == this.holder.month && entry.day == this.holder.day) {
            currentDateText = this.holder.owner.getString(R.string.today);
        } else {
            currentDateText = "";
        }
        if (TextCleaner.usesDaySuffix()) {
            // In an English locale, March 5 reads as "Mar 5" plus the day string with the suffix,
            // or as "Mar 5." without it.
            dateText = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + entry.day + this.holder.owner.getString(R.string.day);
        } else {
            dateText = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + entry.day + ".";
        }

        Logger.logDebug("PROJX", this.holder.owner.tag, "sDate=>" + dateStr);
        Logger.logDebug("PROJX", this.holder.owner.tag, "=>" + this.holder.entry.month + "." + this.holder.entry.day);
        Logger.logDebug("PROJX", this.holder.owner.tag, "runtime=>" + this.holder.entry.wifiTime);
        Logger.logDebug("PROJX", this.holder.owner.tag, "wifitime=>" + this.holder.entry.runningTime);

        sb = new StringBuffer();
        if (r != null) {            
            // Three counts fill dateFormat in order: bad access points, disconnected plus zombie
            // ones, and connected ones. A day with no summary gets the no_data text instead.
            sb.append(String.format(this.holder.dateFormat, Integer.valueOf(r.badApNum), Integer.valueOf(r.disconnectedApNum + r.zombieApNum), Integer.valueOf(r.connectedApNum)));
        } else {
            sb.append(this.holder.owner.getString(R.string.no_data));
        }
        sRunTime = sb.toString();

        sb = new StringBuffer();
        // Splits entry.wifiTime, in seconds, into hours and minutes, so 5430 gives 1 and 30.
        sb.append(String.format(this.holder.owner.getString(R.string.daily_in_running_time), 
                (int)(entry.wifiTime / 3600),
                (int) (entry.wifiTime % 3600 / 60)
                ));
        sWifiTime = sb.toString();

        // sWifiTime fills the runningTimeText slot and is shown under the date. The access point
        // line in sRunTime fills wifiUsageText and goes to infoText.
        this.holder.owner.mainQueue.post(new DayStatsUiUpdate(this, currentDateText.toString(), dateText, sWifiTime, sRunTime));
    }
}
