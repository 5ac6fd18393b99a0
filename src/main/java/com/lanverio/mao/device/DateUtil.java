package com.lanverio.mao.device;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜 관련 유틸 클래스
 * 
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public final class DateUtil {

	public static synchronized Calendar now() {
		Calendar cal = Calendar.getInstance();
		return cal;
	}

	// Pattern uses SimpleDateFormat syntax, applied in the default time zone and locale.
	public static synchronized String formatDate(long timeMillis,
			String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(dateFormat);
		Date date = new Date(timeMillis);
		String dateStr = sdf.format(date);
		return dateStr;
	}

	public static synchronized String today(Calendar now) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String dateStr = sdf.format(now.getTime());
		return dateStr;
	}

	// Splits milliseconds into hh:mm:ss and drops fractions of a second. Hours do not wrap:
	// 3,725,000 gives "01:02:05" and 90,000,000 gives "25:00:00".
	public static String formatDuration(final long duration) {

		String rv;

		final int length = 2;

		final long diff = duration / 1000;
		final long sec = diff % 60;
		final long min = diff % 3600 / 60;
		final long hour = diff / 3600;
		// Builds the format "%02d".
		final String format = String.format("%%0%dd", length);
		
		rv = String.format(format, hour) + ":" + String.format(format, min) + ":" + String.format(format, sec);
		
		return rv;

	}

	// Compares calendar year and day of year in the default time zone. Time of day plays no part.
	public static boolean isDifferentDay(final long previousTime, final long latestTime) {

		Date previousDate = new Date(previousTime);
		Date latestDate = new Date(latestTime);

		Calendar previousCal = Calendar.getInstance();
		previousCal.setTime(previousDate);

		Calendar latestCal = Calendar.getInstance();
		latestCal.setTime(latestDate);

		int previousYear = previousCal.get(Calendar.YEAR);
		int latestYear = latestCal.get(Calendar.YEAR);
		int previousDay = previousCal.get(Calendar.DAY_OF_YEAR);
		int latestDay = latestCal.get(Calendar.DAY_OF_YEAR);

		if (previousYear != latestYear || previousDay > latestDay) return true;

		return false;
	}

	// Uses day of year in the default time zone. Returns -1 when neither branch applies.
	public static int daysBetween(final long previousTime, final long latestTime) {

		int daysBetween = -1;

		Date previousDate = new Date(previousTime);
		Date latestDate = new Date(latestTime);

		Calendar previousCal = Calendar.getInstance();
		previousCal.setTime(previousDate);

		Calendar latestCal = Calendar.getInstance();
		latestCal.setTime(latestDate);

		int previousYear = previousCal.get(Calendar.YEAR);
		int latestYear = latestCal.get(Calendar.YEAR);
		int previousMonth = previousCal.get(Calendar.MONTH);
		int latestMonth = latestCal.get(Calendar.MONTH);
		int previousDay = previousCal.get(Calendar.DAY_OF_YEAR);
		int latestDay = latestCal.get(Calendar.DAY_OF_YEAR);

		if (previousYear == latestYear && previousDay >= latestDay) {
			daysBetween = previousDay - latestDay;
		} else if (previousYear - latestYear == 1) {
			daysBetween = 365 - latestDay + previousDay; // assume only a year gap
		}

		return daysBetween;
	}

}
