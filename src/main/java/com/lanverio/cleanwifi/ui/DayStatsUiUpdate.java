package com.lanverio.cleanwifi.ui;

import com.lanverio.app.base.NamedRunnable;

/**
 * Runs on mainQueue and fills the row views from strings prepared on the work thread.
 */
final class DayStatsUiUpdate extends NamedRunnable {

    final String todayLabel;
    final String dateLabel;
    final String runningTimeText;
    final String wifiUsageText;
    final DayStatsLoader loader;

    DayStatsUiUpdate(DayStatsLoader owner, String todayLabel, String dateLabel, String runningTimeText, String wifiUsageText) {
        this.loader = owner;
        this.todayLabel = todayLabel;
        this.dateLabel = dateLabel;
        this.runningTimeText = runningTimeText;
        this.wifiUsageText = wifiUsageText;
    }

    @Override
    protected final void execute() {
        this.loader.holder.dateText.setText(
                this.todayLabel + " " + this.dateLabel + "\n" + this.runningTimeText);

        // Wi-Fi time as a share of running time (never above it); 1.0f forces float division, so
        // 1800 of 3600 seconds gives 50. A runningTime of 0 gives NaN, not an exception.
        this.loader.holder.pieChart.setValue(1.0f * this.loader.holder.entry.wifiTime / this.loader.holder.entry.runningTime * 100.0f);
        this.loader.holder.pieChart.updateTotal();
        this.loader.holder.percentText.setText(this.loader.holder.owner.formatDuration(this.loader.holder.entry.runningTime));
        this.loader.holder.infoText.setText(wifiUsageText);
    }
}
