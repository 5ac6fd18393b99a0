/*
 * Keeps the agent's saved settings, counters and timestamps behind static getters and setters,
 * each tied to one fixed key or to a key built from an argument. Most methods call AppPreferences
 * with the static context stored by setContext, so setContext must run first. Getters pass a
 * default that is either a literal or a value read at call time from AgentConfig, BbPolicy,
 * WebManager, BoostOverlay or StreamQuality. A few methods combine keys: isOptionXC3 and
 * isAnyOptionXC read several flags. restorePreferences moves the AX100 state into XC1 and XC2 when
 * the installed versionCode is above 1030000.
 */
package com.lanverio.mao.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanverio.mao.agent.tunnel.web.WebManager;
import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.overlay.BoostOverlay;

/**
 * Has only static members, so every caller shares one context and one store. Most methods are a
 * getter with a fixed default paired with a setter for the same key.
 */
public final class AgentPrefs {

	/**
	 * This context is passed to every AppPreferences call below and stays null until setContext
	 * runs. restoreXPreference also writes through this field, not through the context given to
	 * restorePreferences.
	 */
	private static Context context;

	/**
	 * Call this before any getter or setter. A later call replaces the context for all reads and
	 * writes that follow.
	 */
	public static void setContext(Context context) {
		AgentPrefs.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isOptionB001() {
		return AppPreferences.getBoolean2(context, "B001", false);
	}

	public static void setOptionB001(boolean value) {
		AppPreferences.putBoolean(context, "B001", value);
	}

	/**
	 * Returns 0 when B004 was never written, so callers cannot tell an unwritten time from a
	 * stored 0.
	 */
	public static long getTimeB004() {
		long value = AppPreferences.getLong2(context, "B004", 0);
		return value;
	}

	public static void setTimeB004(long value) {
		AppPreferences.putLong(context, "B004", value);
	}

	public static void setValueB005(String value) {
		AppPreferences.putString(context, "B005", value);
	}

	public static long getTimeB006() {
		long value = AppPreferences.getLong2(context, "B006", 0);
		return value;
	}

	public static void setTimeB006(long value) {
		AppPreferences.putLong(context, "B006", value);
	}

	/**
	 * The flag can only be switched on here: enableOptionB007 writes true and no method in this
	 * class writes false.
	 */
	public static boolean isOptionB007() {
		boolean value = AppPreferences.getBoolean2(context, "B007", false);
		return value;
	}

	public static void enableOptionB007() {
		AppPreferences.putBoolean(context, "B007", true);
	}

	public static boolean isOptionB008() {
		boolean value = AppPreferences.getBoolean2(context, "B008", false);
		return value;
	}

	public static void setOptionB008(boolean value) {
		AppPreferences.putBoolean(context, "B008", value);
	}

	/**
	 * Writes false instead of removing the key, so later reads see false and not the default the
	 * reader passes.
	 */
	public static void clearOptionB017() {
		AppPreferences.putBoolean(context, "B017", false);
	}

	/**
	 * The default from AgentConfig.isLogView() is read on every call. A stored value always wins,
	 * and with nothing stored the result follows AgentConfig. A014 works the same way with
	 * isGraphView().
	 */
	public static boolean isConfigA004() {
		return AppPreferences.getBoolean2(context, "A004", AgentConfig.isLogView());
	}

	public static boolean isConfigA012() {
		return AppPreferences.getBoolean2(context, "A012", true);
	}

	public static boolean isConfigA014() {
		return AppPreferences.getBoolean2(context, "A014", AgentConfig.isGraphView());
	}

	public static boolean isConfigA003() {
		return AppPreferences.getBoolean2(context, "A003", true);
	}

	@Deprecated
	public static int getModeA0011() {
		BbPolicy.isEnabled();
		// The default is the ordinal of AgentConfig.getMode(), so stored ints stand for enum
		// positions, and reordering that enum changes what saved values mean.
		return AppPreferences.getInt2(context, "A0011", AgentConfig.getMode().ordinal());
	}

	public static boolean isConfigAX101() {
		return AppPreferences.getBoolean2(context, "AX101", false);
	}

	public static boolean isConfigAX105() {
		return AppPreferences.getBoolean2(context, "AX105", false);
	}

	public static boolean isConfigAX106() {
		return AppPreferences.getBoolean2(context, "AX106", true);
	}

	public static boolean isConfigAX107() {
		return AppPreferences.getBoolean2(context, "AX107", false);
	}
	
	public static boolean isConfigAX108() {
		return AppPreferences.getBoolean2(context, "AX108", false);
	}

	public static void setConfigAX108(boolean isBgBoostMode) {
		AppPreferences.putBoolean(context, "AX108", isBgBoostMode);
	}

	/**
	 * 9124 is both the fallback here and the value resetPortAX102 writes, so a reset port and a
	 * never-written port read the same.
	 */
	public static int getPortAX102() {
		return AppPreferences.getInt2(context, "AX102", 9124);
	}

	public static void resetPortAX102() {
		AppPreferences.putInt(context, "AX102", 9124);
	}

	public static int getCountAX103() {
		return AppPreferences.getInt2(context, "AX103", 5);
	}

	public static void setCountAX103(int value) {
		AppPreferences.putInt(context, "AX103", value);
	}

	public static int getLimitAX104() {
		return AppPreferences.getInt2(context, "AX104", 250);
	}

	public static void setLimitAX104(int value) {
		AppPreferences.putInt(context, "AX104", value);
	}

	/**
	 * The key is "AX109" with the state number appended. For example, state 0 reads "AX1090" with
	 * default 1000, and state 2 reads "AX1092" with default 500. Every nonzero state, including
	 * negative ones, gets 500.
	 */
	public static int getDelayAX109(int state) {
		return AppPreferences.getInt2(context, "AX109" + state,
				state == 0 ? 1000 : 500);
	}

	/**
	 * Use the same state number as getDelayAX109 to reach the same key. For example,
	 * setDelayAX109(1, 750) makes getDelayAX109(1) return 750 and leaves state 0 untouched.
	 */
	public static void setDelayAX109(int state, int value) {
		AppPreferences.putInt(context, "AX109" + state, value);
	}

	/**
	 * restoreXPreference reads this value, turns 1 to 3 into XC flags, and then writes 0 back.
	 */
	public static int getStateAX100() {
		return AppPreferences.getInt2(context, "AX100", 0);
	}

	public static String getStringA015() {
		return AppPreferences.getString2(context, "A015", AgentConfig.getDefaultTag());
	}

	/**
	 * The A010 and A011 defaults come from AgentConfig's connect timeout and retry limit on each
	 * call, so they only apply while nothing is stored.
	 */
	public static int getValueA010() {
		return AppPreferences.getInt2(context, "A010", AgentConfig.getConnectTimeout());
	}

	public static int getValueA011() {
		return AppPreferences.getInt2(context, "A011", AgentConfig.getRetryLimit());
	}

	public static boolean isConfigA005() {
		return AppPreferences.getBoolean2(context, "A005", AgentConfig.isAlwaysSupported());
	}

	/**
	 * Unlike its neighbours, this writes through AgentDatabase.setCellAllowed, not AppPreferences.
	 * It does not use the context field, and no getter in this class reads the value back.
	 */
	public static void setPreference(String key, boolean value) {
		AgentDatabase.getInstance().setCellAllowed(key, value);
	}

	public static boolean isConfigA200() {
		return AppPreferences.getBoolean2(context, "A200", false);
	}

	public static boolean isConfigA201() {
		return AppPreferences.getBoolean2(context, "A201", false);
	}

	public static boolean isConfigA202() {
		return AppPreferences.getBoolean2(context, "A202", false);
	}

	public static boolean isConfigA203() {
		return AppPreferences.getBoolean2(context, "A203", true);
	}

	public static boolean isConfigA016() {
		return AppPreferences.getBoolean2(context, "A016", AgentConfig.isHlsBb());
	}

	public static boolean isConfigA017() {
		return AppPreferences.getBoolean2(context, "A017", AgentConfig.isAbr());
	}

	public static boolean isConfigA008() {
		return AppPreferences.getBoolean2(context, "A008", AgentConfig.isFeatureTwo());
	}

	/**
	 * Backed by key A009 with default false; this class has no setter for it.
	 */
	public static boolean isBindingOnly() {
		return AppPreferences.getBoolean2(context, "A009", false);
	}

	/**
	 * Reads A013 with default 0. This is a different key from getModeA0011, which reads A0011.
	 */
	public static int getMode() {
		return AppPreferences.getInt2(context, "A013", 0);
	}

	public static void setOptionB032(boolean b) {
		AppPreferences.putBoolean(context, "B032", b);
	}

	public static boolean isOptionB032() {
		return AppPreferences.getBoolean2(context, "B032", false);
	}

	public static void setOptionB018(boolean b) {
		AppPreferences.putBoolean(context, "B018", b);
	}

	public static boolean isOptionB018() {
		return AppPreferences.getBoolean2(context, "B018", false);
	}

	public static void setTextB019(String value) {
		AppPreferences.putString(context, "B019", value);
	}

	public static String getTextB019() {
		return AppPreferences.getString2(context, "B019", "");
	}

	public static void setTimeB021(long value) {
		AppPreferences.putLong(context, "B021", value);
	}

	/**
	 * The default of -1 instead of 0 lets callers tell an unwritten B021 from a stored zero time.
	 */
	public static long getTimeB021() {
		return AppPreferences.getLong2(context, "B021", -1L);
	}

	/**
	 * The Integer is unboxed before storing, so the argument must be non-null. getCodeB020 returns
	 * an autoboxed int and so never returns null.
	 */
	public static void setCodeB020(Integer value) {
		AppPreferences.putInt(context, "B020", value.intValue());
	}

	public static Integer getCodeB020() {
		// With nothing stored, this returns AgentConfig.getVersionCode() as read at call time.
		return AppPreferences.getInt2(context, "B020", AgentConfig.getVersionCode());
	}

	public static int getCountA007() {
		return AppPreferences.getInt2(context, "A007", 0);
	}

	public static void setOptionB009(boolean set) {
		AppPreferences.putBoolean(context, "B009", set);
	}

	public static void setTextB010(String value) {
		AppPreferences.putString(context, "B010", value);
	}

	public static void setTextB011(String value) {
		AppPreferences.putString(context, "B011", value);
	}

	public static void setTextB012(String value) {
		AppPreferences.putString(context, "B012", value);
	}

	/**
	 * B013, B014 and B015 all fall back to the literal "unknown" instead of an empty string.
	 */
	public static String getTextB013() {
		return AppPreferences.getString2(context, "B013", "unknown");
	}

	public static void setTextB013(String value) {
		AppPreferences.putString(context, "B013", value);
	}

	public static String getTextB014() {
		return AppPreferences.getString2(context, "B014", "unknown");
	}

	public static void setTextB014(String value) {
		AppPreferences.putString(context, "B014", value);
	}

	public static String getTextB015() {
		return AppPreferences.getString2(context, "B015", "unknown");
	}

	public static void setTextB015(String value) {
		AppPreferences.putString(context, "B015", value);
	}

	public static void setTextB016(String value) {
		AppPreferences.putString(context, "B016", value);
	}

	/**
	 * D001 to D009 are only written here; this class has no getter for them.
	 */
	public static void setCounterD001(long value) {
		AppPreferences.putLong(context, "D001", value);
	}

	public static void setCounterD002(long value) {
		AppPreferences.putLong(context, "D002", value);
	}

	public static void setCounterD003(long value) {
		AppPreferences.putLong(context, "D003", value);
	}

	public static void setCounterD004(long value) {
		AppPreferences.putLong(context, "D004", value);
	}

	public static void setCounterD005(long value) {
		AppPreferences.putLong(context, "D005", value);
	}

	public static void setCounterD006(long value) {
		AppPreferences.putLong(context, "D006", value);
	}

	public static void setCounterD007(long value) {
		AppPreferences.putLong(context, "D007", value);
	}

	public static void setCounterD008(long value) {
		AppPreferences.putLong(context, "D008", value);
	}

	public static void setCounterD009(long value) {
		AppPreferences.putLong(context, "D009", value);
	}

	public static int getCounterD010() {
		return AppPreferences.getInt2(context, "D010", 0);
	}

	/**
	 * Reads the current count, 0 if never written, and stores one more; for example 4 becomes 5.
	 * D011 to D014 follow the same pattern.
	 */
	public static void incrementCounterD010() {
		int count = getCounterD010();
		AppPreferences.putInt(context, "D010", count + 1);
	}

	public static int getCounterD011() {
		return AppPreferences.getInt2(context, "D011", 0);
	}

	public static void incrementCounterD011() {
		int count = getCounterD011();
		AppPreferences.putInt(context, "D011", count + 1);
	}

	public static int getCounterD012() {
		return AppPreferences.getInt2(context, "D012", 0);
	}

	public static void incrementCounterD012() {
		int count = getCounterD012();
		AppPreferences.putInt(context, "D012", count + 1);
	}

	public static int getCounterD013() {
		return AppPreferences.getInt2(context, "D013", 0);
	}

	public static void incrementCounterD013() {
		int count = getCounterD013();
		AppPreferences.putInt(context, "D013", count + 1);
	}

	public static int getCounterD014() {
		return AppPreferences.getInt2(context, "D014", 0);
	}

	public static void incrementCounterD014() {
		int count = getCounterD014();
		AppPreferences.putInt(context, "D014", count + 1);
	}

	/**
	 * Only a getter exists for B026, and it defaults to true.
	 */
	public static boolean isOptionB026() {
		boolean value = AppPreferences.getBoolean2(context, "B026", true);
		return value;
	}

	public static boolean isOptionB027() {
		boolean value = AppPreferences.getBoolean2(context, "B027", true);
		return value;
	}

	public static void setOptionB027(boolean value) {
		AppPreferences.putBoolean(context, "B027", value);
	}

	/**
	 * Kept as text with default "0", so callers that need a number must parse it.
	 */
	public static String getTextB028() {
		return AppPreferences.getString2(context, "B028", "0");
	}

	public static void setTextB028(String value) {
		AppPreferences.putString(context, "B028", value);
	}

	public static void setTimeB031(long value) {
		AppPreferences.putLong(context, "B031", value);
	}

	public static long getTimeB031() {
		return AppPreferences.getLong2(context, "B031", -1L);
	}

	/**
	 * Only writes false; no method in this class sets B029 true or reads it.
	 */
	public static void disableOptionB029() {
		AppPreferences.putBoolean(context, "B029", false);
	}

	public static boolean isConfigA114() {
		return AppPreferences.getBoolean2(context, "A114", false);
	}

	/**
	 * A115 and A117 both default to 50 when unwritten.
	 */
	public static int getLimitA115() {
		int value = AppPreferences.getInt2(context, "A115", 50);
		return value;
	}

	public static boolean isConfigA116() {
		return AppPreferences.getBoolean2(context, "A116", false);
	}

	public static int getLimitA117() {
		int value = AppPreferences.getInt2(context, "A117", 50);
		return value;
	}

	/**
	 * The defaults are 30000 for A121 and A127, 300000 for A122 and 90000 for A128. Units are left
	 * to callers.
	 */
	public static int getTimeoutA121() {
		return AppPreferences.getInt2(context, "A121", 30000);
	}

	public static int getTimeoutA122() {
		return AppPreferences.getInt2(context, "A122", 300000);
	}

	public static int getTimeoutA127() {
		return AppPreferences.getInt2(context, "A127", 30000);
	}

	public static int getTimeoutA128() {
		return AppPreferences.getInt2(context, "A128", 90000);
	}

	public static boolean isOptionB024() {
		return AppPreferences.getBoolean2(context, "B024", false);
	}

	public static boolean isOptionB044() {
		return AppPreferences.getBoolean2(context, "B044", false);
	}

	public static void enableOptionB044() {
		AppPreferences.putBoolean(context, "B044", true);
	}

	public static int getSizeA400() {
		return AppPreferences.getInt2(context, "A400", 20);
	}

	public static int getSizeA401() {
		return AppPreferences.getInt2(context, "A401", 40);
	}

	public static String getModeA500() {
		// Stores an enum constant's name as text. The default is WebManager.defaultMode.name()
		// read at call time, so until something is written this follows any change to defaultMode.
		return AppPreferences.getString2(context, "A500", WebManager.defaultMode.name());
	}

	public static void setModeA500(String value) {
		AppPreferences.putString(context, "A500", value);
	}

	public static String getModeA501() {
		// Same scheme as A500, but the default follows BoostOverlay.mode.
		return AppPreferences.getString2(context, "A501", BoostOverlay.mode.name());
	}

	public static void setModeA501(String value) {
		AppPreferences.putString(context, "A501", value);
	}

	/**
	 * The defaults are -85 for A132, then 1, 2 and 7 for A133 to A135.
	 */
	public static int getLevelA132() {
		return AppPreferences.getInt2(context, "A132", -85);
	}

	public static int getLevelA133() {
		return AppPreferences.getInt2(context, "A133", 1);
	}

	public static int getLevelA134() {
		return AppPreferences.getInt2(context, "A134", 2);
	}

	public static int getLevelA135() {
		return AppPreferences.getInt2(context, "A135", 7);
	}

	/**
	 * Writes the text and the current wall-clock time in milliseconds together, so U001 and U002
	 * always come from the same call.
	 */
	public static void recordUpdate(String text) {
		AppPreferences.putString(context, "U001", text);
		AppPreferences.putLong(context, "U002", System.currentTimeMillis());
	}

	public static String getTextU003() {
		return AppPreferences.getString2(context, "U003", "");
	}

	public static long getTimeU004() {
		return AppPreferences.getLong2(context, "U004", 0);
	}

	public static String getTextB033() {
		return AppPreferences.getString2(context, "B033", "");
	}

	public static void setTextB033(String adId) {
		AppPreferences.putString(context, "B033", adId);
	}

	public static void setTextB034(String value) {
		AppPreferences.putString(context, "B034", value);
	}

	public static String getTextB034() {
		// The default is the four-letter string "null", not a null reference, so a null check
		// never matches an unwritten key.
		return AppPreferences.getString2(context, "B034", "null");
	}

	public static void resetCodeB035() {
		AppPreferences.putInt(context, "B035", 0);
	}

	public static void setOptionB038(boolean enabled) {
		AppPreferences.putBoolean(context, "B038", enabled);
	}

	public static boolean isOptionB038() {
		return AppPreferences.getBoolean2(context, "B038", false);
	}

	public static boolean isConfigA006() {
		// With nothing stored, this follows AgentConfig.isSendStats().
		return AppPreferences.getBoolean2(context, "A006", AgentConfig.isSendStats());
	}

	public static boolean isConfigA600() {
		return AppPreferences.getBoolean2(context, "A600", false);
	}

	public static boolean isConfigA601() {
		return AppPreferences.getBoolean2(context, "A601", false);
	}

	public static void setOptionM001(boolean value) {
		AppPreferences.putBoolean(context, "M001", value);
	}

	/**
	 * Returns false whenever AgentConfig.isMyFi() is false, without reading M001. Only when it is
	 * true does the stored value, default true, count, so setOptionM001 has no visible effect
	 * otherwise.
	 */
	public static boolean isOptionM001() {
		if (!AgentConfig.isMyFi()) {
			return false;
		}

		return AppPreferences.getBoolean2(context, "M001", true);
	}

	/**
	 * Only types 1 to 5 map to a key. Any other type matches no case and writes nothing.
	 */
	public static void setTidCounter(int type, int value) {
		switch (type) {
		case 1:
			AppPreferences.putInt(context, "TID001", value);
			break;
		case 2:
			AppPreferences.putInt(context, "TID002", value);
			break;
		case 3:
			AppPreferences.putInt(context, "TID003", value);
			break;
		case 4:
			AppPreferences.putInt(context, "TID004", value);
			break;
		case 5:
			AppPreferences.putInt(context, "TID005", value);
			break;
		}
	}

	public static int getTidCounter(int type) {
		// Starts at -1, so an unknown type and an unwritten key both return -1; for example
		// getTidCounter(7) gives -1.
		int value = -1;
		switch (type) {
		case 1:
			value = AppPreferences.getInt2(context, "TID001", -1);
			break;
		case 2:
			value = AppPreferences.getInt2(context, "TID002", -1);
			break;
		case 3:
			value = AppPreferences.getInt2(context, "TID003", -1);
			break;
		case 4:
			value = AppPreferences.getInt2(context, "TID004", -1);
			break;
		case 5:
			value = AppPreferences.getInt2(context, "TID005", -1);
			break;
		}
		return value;
	}

	public static String getTextB041() {
		return AppPreferences.getString2(context, "B041", "");
	}

	public static void setTextB041(String value) {
		AppPreferences.putString(context, "B041", value);
	}

	public static long getTimeB042() {
		return AppPreferences.getLong2(context, "B042", -1L);
	}

	public static void setTimeB042(long value) {
		AppPreferences.putLong(context, "B042", value);
	}

	public static int getCodeB051() {
		// With nothing stored, this falls back to BbPolicy.getApnType(), read on every call.
		return AppPreferences.getInt2(context, "B051", BbPolicy.getApnType());
	}

	public static void setCodeB051(int value) {
		AppPreferences.putInt(context, "B051", value);
	}

	public static String getModeB050() {
		// Stores the name of a BbPolicy mode. The default is BbPolicy.getDefaultMode().name() at
		// call time.
		return AppPreferences.getString2(context, "B050", BbPolicy.getDefaultMode().name());
	}

	public static void setModeB050(String value) {
		AppPreferences.putString(context, "B050", value);
	}

	public static long getTimeG001() {
		long value = AppPreferences.getLong2(context, "G001", 0);
		return value;
	}

	public static int getIndexP001() {
		// -1 is returned when no index has been stored.
		return AppPreferences.getInt2(context, "P001", -1);
	}

	public static void setIndexP001(int value) {
		AppPreferences.putInt(context, "P001", value);
	}

	public static String getTextN100() {
		String value = AppPreferences.getString2(context, "N100", "");
		return value;
	}

	public static int getCountIF100() {
		int counter = AppPreferences.getInt2(context, "IF100", 0);
		return counter;
	}

	public static long getTimeIF101() {
		long value = AppPreferences.getLong2(context, "IF101", 0);
		return value;
	}

	/**
	 * Raises IF200 by one through getCountIF200 and stamps IF201 with the current time. For
	 * example, a count of 2 becomes 3, and IF201 then holds the time of this latest call.
	 */
	public static void recordIF200() {
		int count = getCountIF200() + 1;
		AppPreferences.putInt(context, "IF200", count);
		AppPreferences.putLong(context, "IF201", System.currentTimeMillis());
	}

	public static int getCountIF200() {
		int count = AppPreferences.getInt2(context, "IF200", 0);
		return count;
	}

	public static long getTimeIF201() {
		long value = AppPreferences.getLong2(context, "IF201", 0);
		return value;
	}

	/**
	 * The key is the prefix plus ".B049", so each prefix has its own flag. For example, "gold"
	 * gives "gold.B049", and a null prefix becomes "" and gives ".B049".
	 */
	public static void setOptionB049(String premium, boolean register) {
		premium = (premium == null) ? "" : premium;
		AppPreferences.putBoolean(context, premium.concat(".B049"), register);
	}

	/**
	 * Same prefix rule as setOptionB049; for example a null prefix writes ".B048".
	 */
	public static void setOptionB048(String premium, boolean register) {
		premium = (premium == null) ? "" : premium;
		AppPreferences.putBoolean(context, premium.concat(".B048"), register);
	}

	/**
	 * Slots 0 to 3 map to Q020 to Q023. Any other slot returns 0, the same as an unwritten key.
	 */
	public static long getQuotaQ02(int slot) {
		long value = 0;
		switch (slot) {
		case 0:
			value = AppPreferences.getLong2(context, "Q020", 0);
			break;
		case 1:
			value = AppPreferences.getLong2(context, "Q021", 0);
			break;
		case 2:
			value = AppPreferences.getLong2(context, "Q022", 0);
			break;
		case 3:
			value = AppPreferences.getLong2(context, "Q023", 0);
			break;
		}
		return value;
	}

	/**
	 * Slots 0 to 3 map to Q010 to Q013; other slots return 0.
	 */
	public static long getQuotaQ01(int slot) {
		long value = 0;
		switch (slot) {
		case 0:
			value = AppPreferences.getLong2(context, "Q010", 0);
			break;
		case 1:
			value = AppPreferences.getLong2(context, "Q011", 0);
			break;
		case 2:
			value = AppPreferences.getLong2(context, "Q012", 0);
			break;
		case 3:
			value = AppPreferences.getLong2(context, "Q013", 0);
			break;
		}
		return value;
	}

	/**
	 * Only slots 0 to 2 are mapped here, unlike the 0 to 3 of getQuotaQ01 and getQuotaQ02, so slot
	 * 3 returns 0.
	 */
	public static long getQuotaQ00(int slot) {
		long value = 0;
		switch (slot) {
		case 0:
			value = AppPreferences.getLong2(context, "Q000", 0);
			break;
		case 1:
			value = AppPreferences.getLong2(context, "Q001", 0);
			break;
		case 2:
			value = AppPreferences.getLong2(context, "Q002", 0);
			break;
		}
		return value;
	}

	public static void setCountX001(int count) {
		AppPreferences.putInt(context, "X001", count);
	}

	public static int getCountX001() {
		int count = AppPreferences.getInt2(context, "X001", 0);
		return count;
	}

	/**
	 * X100, X101, X102 and X114 all default to true when unwritten.
	 */
	public static boolean isOptionX100() {
		boolean value = AppPreferences.getBoolean2(context, "X100", true);
		return value;
	}

	public static void setOptionX100(boolean value) {
		AppPreferences.putBoolean(context, "X100", value);
	}

	public static boolean isOptionX101() {
		boolean value = AppPreferences.getBoolean2(context, "X101", true);
		return value;
	}

	public static void setOptionX101(boolean value) {
		AppPreferences.putBoolean(context, "X101", value);
	}

	public static boolean isOptionX102() {
		boolean value = AppPreferences.getBoolean2(context, "X102", true);
		return value;
	}

	public static void setOptionX102(boolean value) {
		AppPreferences.putBoolean(context, "X102", value);
	}

	public static boolean isOptionX114() {
		boolean value = AppPreferences.getBoolean2(context, "X114", true);
		return value;
	}

	public static void setOptionX114(boolean value) {
		AppPreferences.putBoolean(context, "X114", value);
	}

	/**
	 * These float ratios default to 1.0 for X112 and 0.7 for X113.
	 */
	public static float getRatioX112() {
		return AppPreferences.getFloat2(context, "X112", 1.0F);
	}

	public static void setRatioX112(float value) {
		AppPreferences.putFloat(context, "X112", value);
	}

	public static float getRatioX113() {
		return AppPreferences.getFloat2(context, "X113", 0.7F);
	}

	public static void setRatioX113(float value) {
		AppPreferences.putFloat(context, "X113", value);
	}

	public static long getTimeX150() {
		return AppPreferences.getLong2(context, "X150", 0);
	}

	public static void setTimeX150(long value) {
		AppPreferences.putLong(context, "X150", value);
	}

	public static long getTimeX151() {
		return AppPreferences.getLong2(context, "X151", 0);
	}

	public static void setTimeX151(long value) {
		AppPreferences.putLong(context, "X151", value);
	}

	public static void setCodeX1102(int value) {
		AppPreferences.putInt(context, "X1102", value);
	}

	public static int getCodeX1102() {
		// Stores an ordinal with the position of StreamQuality.LQ as default, so reordering
		// StreamQuality constants changes the meaning of saved values.
		return AppPreferences.getInt2(context, "X1102", StreamQuality.LQ.ordinal());
	}

	public static void setTimeX200(long value) {
		AppPreferences.putLong(context, "X200", value);

	}

	public static void setOptionXC1(boolean value) {
		AppPreferences.putBoolean(context, "XC1", value);

	}

	/**
	 * Defaults to true, which also makes isAnyOptionXC true and lets isOptionXC3 pass until XC1 is
	 * written false.
	 */
	public static boolean isOptionXC1() {
		boolean value = AppPreferences.getBoolean2(context, "XC1", true);
		return value;
	}

	public static void setOptionXC0(boolean value) {
		AppPreferences.putBoolean(context, "XC0", value);
	}

	public static boolean isOptionXC0() {
		boolean value = AppPreferences.getBoolean2(context, "XC0", false);
		return value;
	}

	public static void setOptionXC2(boolean value) {
		AppPreferences.putBoolean(context, "XC2", value);

	}

	public static boolean isOptionXC2() {
		boolean value = AppPreferences.getBoolean2(context, "XC2", false);
		return value;
	}

	public static void setOptionXC3(boolean value) {
		AppPreferences.putBoolean(context, "XC3", value);

	}

	public static boolean isOptionXC3() {
		// Needs both XC3 (default true) and XC1 (default true). For example, XC3 stored true with
		// XC1 set false returns false.
		boolean value = AppPreferences.getBoolean2(context, "XC3", true);
		return value && isOptionXC1();
	}

	/**
	 * XC4 has a setter but no getter in this class, and isAnyOptionXC does not read it.
	 */
	public static void setOptionXC4(boolean value) {
		AppPreferences.putBoolean(context, "XC4", value);

	}

	public static boolean isAnyOptionXC() {
		// Checks only XC1, XC0 and XC2; XC3 and XC4 are not consulted. With nothing stored this is
		// true, because XC1 defaults to true.
		return isOptionXC1() || isOptionXC0() || isOptionXC2();
	}

	public static long getTimeX200() {
		long value = AppPreferences.getLong2(context, "X200", 0);
		return value;
	}

	public static void setTimeX207(long value) {
		AppPreferences.putLong(context, "X207", value);
	}

	public static long getTimeX207() {
		// Returns 0 when X207 was never written.
		long minute = AppPreferences.getLong2(context, "X207", 0);
		return minute;
	}
	
	public static void setTextX201(String value) {
		AppPreferences.putString(context, "X201", value);
	}

	public static String getTextX201() {
		// Falls back to the text "NoConnection" when unwritten.
		return AppPreferences.getString2(context, "X201", "NoConnection");
	}

	/**
	 * Adds to a running total: reads the stored value, 0 if unwritten, and adds the argument. For
	 * example, 1200 plus 300 stores 1500, and a negative argument lowers the total.
	 */
	public static void addTimeX202(long value) {
		long time202 = AppPreferences.getLong2(context, "X202", 0);
		time202 += value;
		AppPreferences.putLong(context, "X202", time202);
	}

	public static long getTimeX202() {
		long value = AppPreferences.getLong2(context, "X202", 0);
		return value;
	}

	public static void setCountX204(int value) {
		AppPreferences.putInt(context, "X204", value);
	}

	public static int getCountX204() {
		return AppPreferences.getInt2(context, "X204", 0);
	}

	public static void setCountX205(int value) {
		AppPreferences.putInt(context, "X205", value);
	}

	public static int getCountX205() {
		return AppPreferences.getInt2(context, "X205", 0);
	}

	public static void setCountX206(int value) {
		AppPreferences.putInt(context, "X206", value);

	}

	public static int getCountX206() {
		return AppPreferences.getInt2(context, "X206", 0);
	}

	public static boolean isOptionU100() {
		boolean value = AppPreferences.getBoolean2(context, "U100", false);
		return value;
	}

	/**
	 * A one-way switch: no method in this class writes U100 false.
	 */
	public static void enableOptionU100() {
		AppPreferences.putBoolean(context, "U100", true);

	}

	public static void setTextU101(String value) {
		AppPreferences.putString(context, "U101", value);
	}

	public static String getTextU101() {
		String value = AppPreferences.getString2(context, "U101", "");
		return value;
	}

	/**
	 * The context argument is only used to look up this package's versionCode. The writes in
	 * restoreXPreference go through the static field, so setContext must already have run. A
	 * NameNotFoundException is swallowed and leaves preferences unchanged.
	 */
	public static void restorePreferences(Context context) {

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				if (AgentConfig.isDebug())
					Logger.logDebug("RestorePreference", "AgentPreference", "restoreXPreference " + pi.versionCode);
				// The comparison is strictly greater: versionCode 1030001 runs the migration and
				// 1030000 does not. Every call on such a build runs it again, but after the first
				// run AX100 is 0, so the XC branches are skipped.
				if (pi.versionCode > 1030000) {
					restoreXPreference();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

	}

	/**
	 * Turns the AX100 state into XC flags: 1 sets XC2, 2 sets XC1, and 3 sets both. 0 or any other
	 * value sets neither.
	 */
	private static void restoreXPreference() {
		if (getStateAX100() == 1 || getStateAX100() == 3) {
			AgentPrefs.setOptionXC2(true);
			if (AgentConfig.isDebug())
				Logger.logDebug("RestorePreference", "AgentPreference", "proxy setting updated ");
		}

		if (getStateAX100() == 2 || getStateAX100() == 3) {
			AgentPrefs.setOptionXC1(true);
			if (AgentConfig.isDebug())
				Logger.logDebug("RestorePreference", "AgentPreference", "XNetworkDisconnect setting updated ");
		}

		// Writing 0 means a repeated call finds nothing to apply. It is written even when neither
		// branch ran.
		AppPreferences.putInt(context, "AX100", 0);

	}

	/**
	 * Z1 and Z3 default to false; only Z1 has a setter here.
	 */
	public static boolean isOptionZ1() {
		return AppPreferences.getBoolean2(context, "Z1", false);
	}

	public static void setOptionZ1(boolean value) {
		AppPreferences.putBoolean(context, "Z1", value);

	}

	public static boolean isOptionZ3() {
		return AppPreferences.getBoolean2(context, "Z3", false);
	}

	public static void setTextZ2(String value) {
		AppPreferences.putString(context, "Z2", value);

	}

	public static String getTextZ2() {
		// Falls back to the text "WIFI_READY" when Z2 was never written.
		return AppPreferences.getString2(context, "Z2", "WIFI_READY");
	}

}
