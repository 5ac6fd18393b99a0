/*
 * Keeps UI settings, selection state and timestamps in one private SharedPreferences file named
 * ui_pref, through static accessors. init must run first, because the preferences are opened
 * lazily from the stored context. Id lists are stored as comma-separated strings, and
 * takeSyncedIds compares the selected list with the queued list to find ids not yet queued. Three
 * of the timestamps are also cached in static fields, so repeated reads skip the preference store.
 */
package com.lanverio.mao.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class UiPrefs {

	private static SharedPreferences prefs;
	private static Context context;

	// cached values to avoid repeated preference reads
	private static long cachedTime100 = -1;
	private static long cachedTime102 = -1;
	private static long cachedTime101 = -1;

	/**
	 * Only the first non-null context is kept; later calls are ignored, so the preference file
	 * stays bound to that context.
	 */
	public static void init(Context context) {
		if (UiPrefs.context == null) {
			UiPrefs.context = context;
		}
	}

	private static SharedPreferences getPrefs() {
		// Opened on first use, so calling any accessor before init fails here while the context is
		// still null.
		if (UiPrefs.prefs == null) {
			UiPrefs.prefs = context.getSharedPreferences("ui_pref",
					Context.MODE_PRIVATE);
		}
		return UiPrefs.prefs;
	}

	public static void setLastUpdate(long lastUpdate) {
		getPrefs().edit().putLong("UI004", lastUpdate).commit();
	}

	public static long getLastUpdate() {
		return getPrefs().getLong("UI004", 0);
	}

	public static void saveSelectedIds(int[] selectedIds) {
		String temp = "";
		for (int id : selectedIds) {
			temp = temp + id + ",";
		}

		// A single one-digit id gives "5," of length 2, which keeps its trailing comma;
		// loadSelectedIds still reads it because split drops trailing empty strings. An empty
		// array stores an empty string.
		if (temp.length() > 2) {
			try {
				temp = temp.substring(0, temp.length() - 1);
			} catch (IndexOutOfBoundsException ex) {
				temp = "";
			}
		}
		getPrefs().edit().putString("UI003", temp).commit();
	}

	public static int[] loadSelectedIds() {
		String temp = getPrefs().getString("UI003", "");
		String[] sids = temp.split(",");

		int[] selectedIds;

		// Splitting an empty string yields one empty element, so the check on temp's length is
		// what makes an empty preference return an empty array.
		if (sids.length > 0 && temp.length() > 0) {
			selectedIds = new int[sids.length];
			for (int i = 0; i < sids.length; i++) {
				selectedIds[i] = Integer.valueOf(sids[i]);
			}
		} else {
			selectedIds = new int[0];
		}
		return selectedIds;
	}

	public static void saveQueuedIds(int[] queuedIds) {
		// Null and empty input both clear the stored queue.
		if (queuedIds == null || queuedIds.length == 0) {
			getPrefs().edit().putString("UI002", "").commit();
			return;
		}

		String temp = "";
		for (int id : queuedIds) {
			temp = temp + id + ",";
		}

		String removedComma = "";
		try {
			removedComma = temp.substring(0, temp.length() - 1);
		} catch (IndexOutOfBoundsException ex) {
			;// do nothing
		}

		getPrefs().edit().putString("UI002", removedComma)
				.commit();
	}

	/**
	 * Appends without checking for duplicates: starting from an empty queue, adding 4 twice stores
	 * "4,4".
	 */
	public static void addQueuedId(int queuedId) {
		String temp = getPrefs().getString("UI002", "");

		if (temp.length() > 0) {
			temp = temp + "," + queuedId;
		} else {
			temp = "" + queuedId;
		}

		getPrefs().edit().putString("UI002", temp).commit();
	}

	/**
	 * Returns the selected ids that are not in the queue, and rewrites the queue to keep only the
	 * ids still selected. Example: selected 1,2,3 and queued 2,4 return 1,3 and store "2"; the
	 * returned ids are not added to the queue here.
	 */
	public static int[] takeSyncedIds() {
		// get currently selected ids
		int[] selectedIdsInt = loadSelectedIds();

		// get ones which are previously queued
		String temp = getPrefs().getString("UI002", "");
		String[] queuedIds = temp.split(",");

		int[] queuedIdsInt;

		if (queuedIds.length > 0 && temp.length() > 0) {
			queuedIdsInt = new int[queuedIds.length];
			for (int i = 0; i < queuedIds.length; i++) {
				queuedIdsInt[i] = Integer.valueOf(queuedIds[i]);
			}
		} else {
			queuedIdsInt = new int[0];
		}

		// [selected] - [queued] = [newly added]
		List<Integer> temp0 = new ArrayList<Integer>();
		for (int selected : selectedIdsInt) {
			boolean isNewlyAdded = true;
			for (int queued : queuedIdsInt) {
				if (selected == queued) {
					isNewlyAdded = false;
					break;
				}
			}

			if (isNewlyAdded) {
				temp0.add(selected);
			}
		}

		// queued ids that are still selected
		List<Integer> temp1 = new ArrayList<Integer>();
		for (int queued : queuedIdsInt) {
			boolean isCertainlySynced = false;
			for (int selected : selectedIdsInt) {
				if (selected == queued) {
					isCertainlySynced = true;
					break;
				}
			}

			if (isCertainlySynced) {
				temp1.add(queued);
			}
		}

		// save now marked as synchronized
		saveQueuedIds(toIntArray(temp1));

		// return not yet marked as synchronized
		return toIntArray(temp0);
	}

	/**
	 * Copies in iteration order, unboxing each Integer.
	 */
	private static int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		Iterator<Integer> iterator = list.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	public static boolean isNotificationEnabled() {
		return getPrefs().getBoolean("UI005", true);
	}

	public static void setNotificationEnabled(boolean enabled) {
		getPrefs().edit().putBoolean("UI005", enabled).commit();
	}

	public static void setVibrationEnabled(boolean enabled) {
		getPrefs().edit().putBoolean("UI007", enabled).commit();
	}

	public static int getLaunchCount() {
		return getPrefs().getInt("UI009", 0);
	}

	/**
	 * Writes the fixed value 3 to the same key that getLaunchCount reads.
	 */
	public static void markPromptShown() {
		getPrefs().edit().putInt("UI009", 3)
				.commit();
	}

	/**
	 * A stored negative value, including the -1 default, triggers picking an index from 0 to 6,
	 * which is then saved so later calls return the same one.
	 */
	public static int getRandomIndex() {
		int randomIndex = getPrefs().getInt("UI010", -1);
		if (randomIndex < 0) {
			randomIndex = (int) (Math.random() * 7d);
			setRandomIndex(randomIndex);
		}
		return randomIndex;
	}

	public static void setRandomIndex(int randomIndex) {
		getPrefs().edit().putInt("UI010", randomIndex)
				.commit();
	}

	public static long getTime100() {
		// -1 marks the cache as unloaded; a negative value stored in the preference would be
		// re-read on every call.
		if (UiPrefs.cachedTime100 < 0) {
			UiPrefs.cachedTime100 = getPrefs().getLong("UI100", 0);
		}
		return UiPrefs.cachedTime100;
	}

	public static void setTime100(long time) {
		// Cache and preference are both updated, so getTime100 returns the new time without a
		// re-read.
		UiPrefs.cachedTime100 = time;
		getPrefs().edit().putLong("UI100", time).commit();
	}

	public static long getTime104() {
		return getPrefs().getLong("UI104", 0);
	}

	public static void setTime104(long time) {
		getPrefs().edit().putLong("UI104", time).commit();
	}

	public static long getTime102() {
		if (UiPrefs.cachedTime102 < 0) {
			UiPrefs.cachedTime102 = getPrefs().getLong("UI102", 0);
		}
		return UiPrefs.cachedTime102;
	}

	public static void setTime102(long time) {
		UiPrefs.cachedTime102 = time;
		getPrefs().edit().putLong("UI102", time).commit();
	}

	public static long getTime106() {
		return getPrefs().getLong("UI106", 0);
	}

	public static void setTime106(long time) {
		getPrefs().edit().putLong("UI106", time).commit();
	}

	public static long getTime101() {
		if (UiPrefs.cachedTime101 < 0) {
			UiPrefs.cachedTime101 = getPrefs().getLong("UI101", 0);
		}
		return UiPrefs.cachedTime101;
	}

	public static void setTime101(long time) {
		UiPrefs.cachedTime101 = time;
		getPrefs().edit().putLong("UI101", time).commit();
	}

	public static long getTime105() {
		return getPrefs().getLong("UI105", 0);
	}

	public static void setTime105(long time) {
		getPrefs().edit().putLong("UI105", time).commit();
	}

	public static long getFirstLaunchTime() {
		long temp = getPrefs().getLong("UI103", 0);
		// Zero means no launch time is recorded yet, so the first call saves the current time and
		// later calls return that same value.
		if (temp == 0) {
			temp = Calendar.getInstance().getTimeInMillis();
			getPrefs().edit().putLong("UI103", temp)
					.commit();
		}
		return temp;
	}

	/**
	 * Defaults to true, so the tutorial counts as pending until clearTutorialPending stores false.
	 */
	public static boolean isTutorialPending() {
		return UiPrefs.getPrefs().getBoolean("UI011", true);
	}

	public static void clearTutorialPending() {
		UiPrefs.getPrefs().edit().putBoolean("UI011", false)
				.commit();
	}

}
