/*
 * Builds the path of a CSV stats file in the app's external files directory. The file is named by
 * a Calendar field of now, or of one period earlier.
 */
package com.lanverio.mao.agent.ans.stats;

import android.content.Context;

import com.lanverio.mao.device.DateUtil;

import java.io.File;
import java.util.Calendar;

public final class StatsFiles {

  public static String getStatsPath(final Context context, final boolean yesterday) {
    // Field 3 is Calendar.WEEK_OF_YEAR, so week 12 gives mao_stats_v7_w12.csv, and week 11 when
    // yesterday is set.
    return buildStatsPath(context,yesterday,"mao_stats_v7_w",3);
  }

  public static String buildStatsPath(final Context context, final boolean yesterday, final String version, final int field) {
    String path = null;
    // This directory is null when external storage is unavailable, and the method then returns
    // null.
    final File statsDir = context.getExternalFilesDir(null);
    if (statsDir != null) {
      // Cloning lets add change a copy, leaving the Calendar from DateUtil.now untouched.
      final Calendar cal = (Calendar) DateUtil.now().clone();
      // Step back one period on the calendar so the id wraps into the previous year.
      if (yesterday)
        cal.add(field, -1);
      int id = cal.get(field);
      path = statsDir.getAbsolutePath() + File.separator + version + id + ".csv";
    }
    return path;
  }

}
