/*
 * Tracks three kinds of time (running, WiFi and screen-on) as seconds per calendar day in one
 * SQLite table. Callers report events through startTracking/stopTracking,
 * connectWiFi/disconnectWiFi and screenOn/screenOff, which store start and end time marks in
 * UiPrefs. reconcileUsage then splits the span between a kind's marks at local midnights and adds
 * each piece to that day's row. WiFi and screen events are recorded only while the running start
 * mark is set, so stopTracking closes them before it clears that mark. Reads combine stored rows
 * with live time since the last mark, capped to the seconds elapsed today. The shared instance
 * comes from getInstance, and open() must be called, balanced by close(), before database work.
 */
package com.lanverio.cleanwifi.ui.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;

import java.util.ArrayList;
import java.util.Calendar;

public final class UsageTracker{

	/**
	 * The tag carries the instance's identity hash so log lines from different instances can be
	 * told apart.
	 */
	private final String logTag= "UserBehaviorDB@" + Integer.toHexString(super.hashCode());
	private Context context;

	/**
	 * One row per day, keyed by year, zero-based Calendar month and day of month; the three time
	 * columns hold seconds and default to 0. Column names come from StatKind and must match the
	 * UsageType names, because writes use type.name() as the column.
	 */
	static final String createTableSql= "CREATE TABLE IF NOT EXISTS " + "usage" + " ("//
			+ StatKind.year.name() + " Integer DEFAULT 0,"//
			+ StatKind.month.name() + " Integer DEFAULT 0,"//
			+ StatKind.day.name() + " Integer Default 1,"//
			+ StatKind.runningTime.name() + " Integer Default 0,"//
			+ StatKind.wifiTime.name() + " Integer Default 0,"//
			+ StatKind.onScreenTime.name() + " Integer Default 0"//
			+ ");";

	private UsageDatabaseHelper dbHelper;
	private SQLiteDatabase database;


	/**
	 * Static count of open() calls not yet matched by close(); the database handle stays open
	 * while it is above zero.
	 */
	private static int openCount;
	private final int secondsPerDay= 24*60*60;

	/**
	 * getInstance builds the tracker with the first context it is given and returns that same
	 * instance on later calls, whatever context is passed.
	 */
	private static UsageTracker instance= null;
	public static UsageTracker getInstance(Context context){

		if(instance==null){
			instance= new UsageTracker(context);
		}

		return instance;
	}

	private UsageTracker(Context context){
		super();
		this.context= context;

		// Prefs must be initialised before any time mark below is read or written.
		UiPrefs.init(this.context);

		// Nothing is opened here; the helper creates or opens the file only when open() asks for a
		// writable database.
		dbHelper= new UsageDatabaseHelper(this.context, "xuser.db");


	}

	/**
	 * The first call opens the writable database, and later calls only raise the count; each call
	 * must be matched by one close().
	 */
	public final synchronized void open(){
		openCount++;
		if(database==null){
			database= dbHelper.getWritableDatabase();
		}
		AgentLog.logInfo("PROJX", logTag, "opened "+openCount);
	}
	public final synchronized void close(){
		// A close() at a count of 0 is ignored, so the count never goes negative; the database is
		// closed and released only when the last opener closes.
		if(openCount>0){
			if(--openCount == 0){
				AgentLog.logInfo("PROJX", logTag, "closed "+database);
				database.close();
				database= null;
			}else{
				AgentLog.logInfo("PROJX", logTag, "closed "+openCount);
			}
		}
	}

	/**
	 * Returns a cursor over one day's row, or null when the database is not open; callers treat
	 * null like an empty result and must close any cursor they get.
	 */
	private Cursor queryDay(int year, int month, int day){

		if((database==null)||(!database.isOpen())){
			return null;
		}

		return database.query("usage", null,//
				StatKind.year.name() + "=? and " + StatKind.month.name() + "=? and " + StatKind.day.name() + "=?",//
				new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)},//
				null, null, null);
	}
	private int secondsToday= 0;
	/**
	 * Seconds since local midnight, e.g. 10:30:15 gives 37815; the value is also kept in
	 * secondsToday.
	 */
	private int getSecondsToday(){
		// seconds now
		Calendar nowCal=null;
		long nowTime= (nowCal= Calendar.getInstance()).getTimeInMillis();

		// seconds as 00:00:00
		nowCal.set(Calendar.HOUR_OF_DAY, 0);
		nowCal.set(Calendar.MINUTE, 0);
		nowCal.set(Calendar.SECOND, 0);
		nowCal.set(Calendar.MILLISECOND, 0);
		secondsToday= (int)((nowTime-nowCal.getTimeInMillis())/1000);
		return secondsToday;
	}

	/**
	 * Inserts a row for the day with the time columns at their default 0 and returns a cursor over
	 * it for the caller to close; if the insert or query throws, the error is logged and null is
	 * returned.
	 */
	private final Cursor createDayRow(int year, int month, int day){
		AgentLog.logVerbose("PROJX", logTag, "makeNewColume + "+year+"/"+month+"/"+day);
		Cursor cursor= null;

		try{
			ContentValues values= new ContentValues();
			values.put(StatKind.year.name(), year);
			values.put(StatKind.month.name(), month);
			values.put(StatKind.day.name(), day);
			database.insertOrThrow("usage", null, values);
			cursor= queryDay(year, month, day);
		}catch(Throwable e){
			AgentLog.logException("PROJX", logTag, e);
		}

		return cursor;
	}

	/**
	 * Reconciles all three kinds at most once per calendar day, judged by the date of the running
	 * start mark. It then deletes rows older than the month two months back; e.g. in March it
	 * keeps January onward, and in January it keeps November onward.
	 */
	public final void checkAndUpdate2(){
		AgentLog.logInfo("PROJX", logTag, "checkAndUpdate()");

		if((database==null)||(!database.isOpen())){
			return;
			}

		Calendar nowCal= Calendar.getInstance();
		int nowYear= nowCal.get(Calendar.YEAR);
		int nowMonth= nowCal.get(Calendar.MONTH);
		int nowDay= nowCal.get(Calendar.DAY_OF_MONTH);


		nowCal.add(Calendar.MONTH, -2);
		int endYear= nowCal.get(Calendar.YEAR);
		int endMonth= nowCal.get(Calendar.MONTH);

		long startTime= UiPrefs.getTime100();
		nowCal.setTimeInMillis(startTime);
		int startYear= nowCal.get(Calendar.YEAR);
		int startMonth= nowCal.get(Calendar.MONTH);
		int startDay= nowCal.get(Calendar.DAY_OF_MONTH);

		AgentLog.logInfo("PROJX", this.logTag, "checkAndUpdate() startTime = "+DateUtil.formatDate(startTime,"yyyy-MM-dd kk:mm:ss"));
		AgentLog.logInfo("PROJX", this.logTag, "checkAndUpdate() endTime = "+DateUtil.formatDate(UiPrefs.getTime104(),"yyyy-MM-dd kk:mm:ss"));


		// reconcileUsage moves a nonzero running start mark to now, so after one run the mark is
		// dated today and later calls that day skip this block.
		if((nowYear==startYear)&&(nowMonth==startMonth)&&(nowDay==startDay)){
			AgentLog.logInfo("PROJX", this.logTag, "NO RUN:checkUpdate ONLY one time per a day");
		}else{
			reconcileUsage(UsageType.runningTime);
			reconcileUsage(UsageType.wifiTime);
			reconcileUsage(UsageType.onScreenTime);
		}

		// Rows from earlier years are deleted first, then rows from the cutoff year with an
		// earlier month; months are compared as zero-based Calendar values.
		int count= database.delete("usage", StatKind.year.name() + "<?",//
				new String[]{String.valueOf(endYear)});
		AgentLog.logInfo("PROJX", this.logTag, "Deleted old datas - "+count);

		count= database.delete("usage", StatKind.year.name() + "=? and " + StatKind.month.name() + "<?",//
				new String[]{String.valueOf(endYear), String.valueOf(endMonth)});
		AgentLog.logInfo("PROJX", this.logTag, "Deleted old datas - "+count);
	}

	/**
	 * Today's running seconds, capped first at a full day and then at the seconds elapsed since
	 * midnight; e.g. at 10:00 a value of 50000 returns 36000.
	 */
	public final int getRunningTimeToday(){
		int seconds= secondsPerDay;
		int todayTime= getTodayTime2(UsageType.runningTime);
		if(todayTime<=secondsPerDay){
			seconds= todayTime;
		}
		return (seconds>getSecondsToday())? getSecondsToday(): seconds;
	}

	/**
	 * Same two caps as getRunningTimeToday, applied to WiFi time.
	 */
	public final int getWifiTimeToday(){
		int seconds= secondsPerDay;
		int todayTime= getTodayTime2(UsageType.wifiTime);
		if(todayTime<=secondsPerDay){
			seconds= todayTime;
		}
		return (seconds>getSecondsToday())? getSecondsToday(): seconds;
	}


	/**
	 * When the kind's end mark is set, the kind is stopped and today's stored value is returned
	 * unchanged. Otherwise a start mark on an earlier day gives the seconds since midnight, and a
	 * start today gives the stored value plus the seconds since the start; e.g. a stored 600 with
	 * a start at 09:00, read at 10:00, gives 4200. A zero or future start mark gives 0.
	 */
	private synchronized int getTodayTime2(UsageType type){
		long startTime= 0;
		long endTime=0;
		if(type==UsageType.runningTime){
			endTime= UiPrefs.getTime104();
		}else if(type==UsageType.wifiTime){
			endTime= UiPrefs.getTime106();
		}else{
			endTime= UiPrefs.getTime105();
		}
		Calendar nowCal=Calendar.getInstance();
		int nowYear= nowCal.get(Calendar.YEAR);
		int nowMonth= nowCal.get(Calendar.MONTH);
		int nowDay= nowCal.get(Calendar.DAY_OF_MONTH);
		int usedTime= 0;

		if(endTime!=0){

			AgentLog.logDebug("PROJX", logTag, "getTodayTime("+type.name()+") -- endTime is not zero >"+endTime);

			Cursor cursor= queryDay(nowYear, nowMonth, nowDay);
			if((cursor== null)||(!cursor.moveToFirst())){
				usedTime= 0;
			}else{
				usedTime= cursor.getInt(cursor.getColumnIndex(type.name()));
			}
			if(cursor!= null){
				cursor.close();
			}
			AgentLog.logDebug("PROJX", logTag, "getRegisteredTime("+nowYear+","+nowMonth+","+nowDay+", "+type.name()+") --- "+usedTime);

		}else{
			long nowTime=nowCal.getTimeInMillis();
			if(type==UsageType.runningTime){
				startTime= UiPrefs.getTime100();
			}else if(type==UsageType.wifiTime){
				startTime= UiPrefs.getTime102();
			}else{
				startTime= UiPrefs.getTime101();
			}
			if((startTime>0)&&(startTime<=nowTime)){
				AgentLog.logInfo("PROJX", this.logTag, "getTodayTime("+type.name()+") " +DateUtil.formatDate(startTime,"yyyy-MM-dd kk:mm:ss")+"~"+DateUtil.formatDate(nowTime,"yyyy-MM-dd kk:mm:ss"));
				long startOfToday=0;
				Calendar startCalendar= null;
				(startCalendar= Calendar.getInstance()).setTimeInMillis(startTime);
				if((startCalendar.get(Calendar.YEAR)!=nowYear)||(startCalendar.get(Calendar.MONTH)!=nowMonth)||(startCalendar.get(Calendar.DAY_OF_MONTH)!=nowDay)){
					AgentLog.logDebug("PROJX", logTag, "getTodayTime("+type.name()+") -- days ago");	// 날짜가 현재와 다르다면, 예전일의 경우,
					startCalendar.set(Calendar.YEAR, nowYear);
					startCalendar.set(Calendar.MONTH, nowMonth);
					startCalendar.set(Calendar.DAY_OF_MONTH, nowDay);
					startCalendar.set(Calendar.HOUR_OF_DAY, 0);
					startCalendar.set(Calendar.MINUTE, 0);
					startCalendar.set(Calendar.SECOND, 0);
					startCalendar.set(Calendar.MILLISECOND, 0);
					startOfToday= startCalendar.getTimeInMillis();
				}

				if(startOfToday>0){
					usedTime= (int)((nowTime-startOfToday)/1000.0f);
				}else{
					int addTime= (int)((nowTime-startTime)/1000.0f);
					int registerdTime= 0;
					Cursor cursor= queryDay(nowYear, nowMonth, nowDay);
					if((cursor== null)||(!cursor.moveToFirst())){
						registerdTime= 0;
					}else{
						registerdTime= cursor.getInt(cursor.getColumnIndex(type.name()));
					}
					AgentLog.logInfo("PROJX", logTag, "getTodayTime("+type.name()+") -- registerdTime "+registerdTime+" / addtime "+addTime);
					if(cursor!= null){
						cursor.close();
					}
					usedTime= registerdTime + addTime;
				}
			}
		}

		return usedTime;
	}

	/**
	 * An unfinished earlier run is credited before the start mark is overwritten, because
	 * reconcileUsage reads the old mark; the new run then starts at now with its end mark cleared.
	 */
	public final synchronized void startTracking(){
		AgentLog.logVerbose("PROJX", logTag, "######## startTracking ##########");
		if(UiPrefs.getTime100()!=0){
			reconcileUsage(UsageType.runningTime);
		}
		UiPrefs.setTime100(Calendar.getInstance().getTimeInMillis());
		UiPrefs.setTime104(0);
	}
	public final synchronized void stopTracking(){
		AgentLog.logVerbose("PROJX", logTag, "******** stopTracking ********");
		// The end mark is set before reconciling so that the span is credited up to now.
		UiPrefs.setTime104(Calendar.getInstance().getTimeInMillis());
		reconcileUsage(UsageType.runningTime);

		// WiFi and screen are closed while the running start mark is still set, because both
		// return early once it is 0.
		disconnectWiFi();
		screenOff();

		AgentLog.logVerbose("PROJX", logTag, "******** stopTracking setTrackingRunStartTime(0) ********");
		UiPrefs.setTime100(0);
	}
	/**
	 * An open WiFi span is credited before its start mark is replaced, so earlier time is not
	 * lost. Clearing the end mark lets getTodayTime2 add live time.
	 */
	public final synchronized void connectWiFi(){
		if(UiPrefs.getTime100()!=0){		// only collect wifi usage when running
			if(UiPrefs.getTime102()!=0){
				reconcileUsage(UsageType.wifiTime);
			}
			AgentLog.logVerbose("PROJX", logTag, "######## connectWiFi ##########");
			UiPrefs.setTime102(Calendar.getInstance().getTimeInMillis());
			UiPrefs.setTime106(0);
		}
	}
	/**
	 * Sets the end mark, credits the span up to it, then clears the start mark so the closed span
	 * is not counted again.
	 */
	public final synchronized void disconnectWiFi(){
		if(UiPrefs.getTime100()!=0){
			AgentLog.logVerbose("PROJX", logTag, "######## disconnectWiFi ##########");
			UiPrefs.setTime106(Calendar.getInstance().getTimeInMillis());
			reconcileUsage(UsageType.wifiTime);
			UiPrefs.setTime102(0);

			AgentLog.logVerbose("PROJX", logTag, "######## disconnectWiFi setTrackingWifiStartTime(0) ##########");
		}
	}
	/**
	 * Screen counterpart of connectWiFi, with the same run check and the same order of steps.
	 */
	public final synchronized void screenOn(){
		if(UiPrefs.getTime100()!=0){		// only collect screen-on when running
			if(UiPrefs.getTime101()!=0){
				reconcileUsage(UsageType.onScreenTime);
			}
			AgentLog.logVerbose("PROJX", logTag, "######## screenOn ##########");
			UiPrefs.setTime101(Calendar.getInstance().getTimeInMillis());
			UiPrefs.setTime105(0);
		}
	}
	/**
	 * Screen counterpart of disconnectWiFi.
	 */
	public final synchronized void screenOff(){
		if(UiPrefs.getTime100()!=0){
			AgentLog.logVerbose("PROJX", logTag, "######## screenOff ##########");
			UiPrefs.setTime105(Calendar.getInstance().getTimeInMillis());
			reconcileUsage(UsageType.onScreenTime);
			UiPrefs.setTime101(0);
			AgentLog.logVerbose("PROJX", logTag, "######## screenOff setTrackingScreenStartTime(0) ##########");
		}
	}





	/**
	 * Overwrites, rather than adds to, one kind's column for the day with durationTime seconds,
	 * creating the row first if it is missing, so callers pass the full new total. Returns the
	 * number of rows updated; 0 is only logged as a warning.
	 */
	private synchronized int updateUsage(UsageType type, int year, int month, int day, long durationTime){

		Cursor cursor= queryDay(year, month, day);
		if((cursor== null)||(!cursor.moveToFirst())){
			if(cursor!=null)
				cursor.close();
			cursor= createDayRow(year, month, day);
		}

		ContentValues values= new ContentValues();
		values.put(type.name(), durationTime);

		int r= database.update("usage", values,//
				StatKind.year.name() + "=? and " + StatKind.month.name() + "=? and " + StatKind.day.name() + "=?",//
				new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)});

		if(cursor!=null)
			cursor.close();
		if(r<=0){
			AgentLog.logWarning("PROJX", this.logTag, "Not affected to update "+type.name());
		}else{
			AgentLog.logInfo("PROJX", this.logTag, "updated ("+year+"/"+month+"/"+day+") "+type.name()+"="+durationTime);
		}
		return r;
	}

	/**
	 * Splits the span from the start mark to the end mark at midnights and adds each piece to its
	 * day. An end of 0 or in the future becomes now, and an end before the start becomes the
	 * start. Days after the end up to today are then set to 0, or, if the end is today, today's row
	 * is made if missing. Last, a nonzero start mark moves to now so the same span is not counted again.
	 */
	private synchronized void reconcileUsage(UsageType type){
		AgentLog.logInfo("PROJX", this.logTag, "-------------------checkUpdate --> "+type.name());

		long startTime= 0;
		long endTime=0;
		// Start and end marks per kind: getTime100 and getTime104 for running, getTime102 and
		// getTime106 for WiFi, getTime101 and getTime105 for screen.
		if(type==UsageType.runningTime){
			startTime= UiPrefs.getTime100();
		}else if(type==UsageType.wifiTime){
			startTime= UiPrefs.getTime102();
		}else if(type==UsageType.onScreenTime){
			startTime= UiPrefs.getTime101();
		}
		if(type==UsageType.runningTime){
			endTime= UiPrefs.getTime104();
		}else if(type==UsageType.wifiTime){
			endTime= UiPrefs.getTime106();
		}else if(type==UsageType.onScreenTime){
			endTime= UiPrefs.getTime105();
		}
		Calendar cal= Calendar.getInstance();
		int nowYear= cal.get(Calendar.YEAR);
		int nowMonth= cal.get(Calendar.MONTH);
		int nowDay= cal.get(Calendar.DAY_OF_MONTH);
		long nowTime=cal.getTimeInMillis();

		AgentLog.logInfo("PROJX",this.logTag,"startTime = "+DateUtil.formatDate(startTime,"yyyy-MM-dd kk:mm:ss"));
		AgentLog.logInfo("PROJX",this.logTag,"endTime = "+DateUtil.formatDate(endTime,"yyyy-MM-dd kk:mm:ss"));
		AgentLog.logInfo("PROJX",this.logTag, "startTime < endTime = "+(startTime<endTime));

		// Credits the span from the start time to the end time to each day it covers, at most 32 days.
		cal.setTimeInMillis(startTime);
		int startTimeYear= cal.get(Calendar.YEAR);
		int startTimeMonth= cal.get(Calendar.MONTH);
		int startTimeDay= cal.get(Calendar.DAY_OF_MONTH);
		if((startTime>0)&&(startTime<nowTime)){
			if((endTime!=0)&&(endTime<startTime)){
				endTime= startTime;
			}
			if((endTime==0)||(endTime>nowTime)){
				endTime= nowTime;
			}

			cal.setTimeInMillis(endTime);
			int endTimeYear= cal.get(Calendar.YEAR);
			int endTimeMonth= cal.get(Calendar.MONTH);
			int endTimeDay= cal.get(Calendar.DAY_OF_MONTH);
			long midnightTime= 0;
			int durationTime;
			// A span within one day goes straight to addTimeToDay; a span that crosses midnight is
			// walked one day at a time.
			if((endTimeYear!=startTimeYear)||(endTimeMonth!=startTimeMonth)||(endTimeDay!=startTimeDay)){
				AgentLog.logVerbose("PROJX", this.logTag, "from:"+startTimeDay+"/ to:"+endTimeDay+"  "+type.name());
				cal.setTimeInMillis(endTime);
				// A start more than 30 days before the end is moved up to that point, and the day
				// to credit is taken from it.
				cal.add(Calendar.DAY_OF_MONTH, -30);
				long earliestTime= cal.getTimeInMillis();
				if(startTime>=earliestTime){
					midnightTime= startTime;
				}else{
					midnightTime= earliestTime;
					startTimeYear= cal.get(Calendar.YEAR);
					startTimeMonth= cal.get(Calendar.MONTH);
					startTimeDay= cal.get(Calendar.DAY_OF_MONTH);
				}
				// Each pass credits the time from fromTime to the next local midnight to
				// fromTime's day, on top of its stored value. E.g. a start at 22:00 on the 5th and
				// an end at 01:30 on the 7th credits 7200 to the 5th and 86400 to the 6th, then
				// 5400 to the 7th through addTimeToDay.
				for(int dayCount=32; dayCount>0; dayCount--){
					long fromTime= midnightTime;
					cal.setTimeInMillis(fromTime);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					midnightTime = cal.getTimeInMillis();
					// 나. 날짜별 status 업데이트
					Cursor cursor= queryDay(startTimeYear, startTimeMonth, startTimeDay);
					int registerdTime= 0;
					if((cursor== null)||(!cursor.moveToFirst())){
						if(cursor!=null){
							cursor.close();
						}
						// A new row starts at 0, so registerdTime stays 0.
						cursor= createDayRow(startTimeYear, startTimeMonth, startTimeDay);

					}else{
						if(type==UsageType.runningTime)
							registerdTime= cursor.getInt(cursor.getColumnIndex(StatKind.runningTime.name()));
						else if(type==UsageType.wifiTime)
							registerdTime= cursor.getInt(cursor.getColumnIndex(StatKind.wifiTime.name()));
						else
							registerdTime= cursor.getInt(cursor.getColumnIndex(StatKind.onScreenTime.name()));
					}
					// Milliseconds are converted to seconds and truncated to int.
					durationTime= (int)((midnightTime-fromTime)/1000.0f);
					if(cursor!=null)
						cursor.close();
					updateUsage(type,startTimeYear, startTimeMonth, startTimeDay,//
							durationTime+registerdTime);

					cal.setTimeInMillis(midnightTime);
					startTimeYear= cal.get(Calendar.YEAR);
					startTimeMonth= cal.get(Calendar.MONTH);
					startTimeDay= cal.get(Calendar.DAY_OF_MONTH);

					// Stops once the next midnight falls on the end day, crediting the rest of that day.
					if((endTimeYear!=startTimeYear)||(endTimeMonth!=startTimeMonth)||(endTimeDay!=startTimeDay)){
						continue;
					}else{
						addTimeToDay(startTimeYear, startTimeMonth, startTimeDay, midnightTime, endTime, type);
						break;
					}
				}
			}else{
				addTimeToDay(endTimeYear, endTimeMonth, endTimeDay, startTime, endTime, type);
			}
		}else{
			AgentLog.logDebug("PROJX",this.logTag,"Wooops!! startTime="+startTime);
			AgentLog.logDebug("PROJX",this.logTag,"Wooops!! startTime < nowTime ="+(startTime<nowTime));
		}

		// Clears the days after the end time up to today; when the end time is today, only makes sure today's row exists.
		if((endTime>0)&&(endTime<nowTime)&&(endTime>startTime)){
			cal.setTimeInMillis(endTime);
			int endTimeYear= cal.get(Calendar.YEAR);
			int endTimeMonth= cal.get(Calendar.MONTH);
			int endTimeDay= cal.get(Calendar.DAY_OF_MONTH);
			if((endTimeYear!=nowYear)||(endTimeMonth!=nowMonth)||(endTimeDay!=nowDay)){
				cal.setTimeInMillis(nowTime);
				// Days are zeroed at most 30 days back from now.
				cal.add(Calendar.DAY_OF_MONTH, -30);
				long earliestTime= cal.getTimeInMillis();
				if(endTime<earliestTime){
					endTime= earliestTime;
				}
				for(int dayCount=32; dayCount>0; dayCount--){
					cal.setTimeInMillis(endTime);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					endTimeYear= cal.get(Calendar.YEAR);
					endTimeMonth= cal.get(Calendar.MONTH);
					endTimeDay= cal.get(Calendar.DAY_OF_MONTH);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					endTime = cal.getTimeInMillis();
					// Each day after the end, up to and including today, gets this kind's column
					// set to 0, with rows created where missing.
					updateUsage(type,endTimeYear, endTimeMonth, endTimeDay, 0);

					if((nowYear==endTimeYear)&&(nowMonth==endTimeMonth)&&(nowDay==endTimeDay)){
						break;
					}
				}
			}else{
				addTimeToDay(nowYear, nowMonth, nowDay, nowTime, nowTime, type);
			}
		}else{
			AgentLog.logDebug("PROJX",this.logTag,"Wooops!! endTime= "+endTime);
			AgentLog.logDebug("PROJX",this.logTag,"Wooops!! endTime < nowTime ? "+(endTime<nowTime));
			AgentLog.logDebug("PROJX",this.logTag,"Wooops!! endTime > startTime ? "+(endTime>startTime));
		}

		if(startTime==0){
			// A cleared start mark stays cleared while the kind is stopped.
		}else if(type==UsageType.runningTime){
			UiPrefs.setTime100(nowTime);
		}else if(type==UsageType.wifiTime){
			UiPrefs.setTime102(nowTime);
		}else{
			UiPrefs.setTime101(nowTime);
		}
		AgentLog.logVerbose("PROJX", logTag, "------------------checkUpdate <-- "+type.name()+" -- done!!!!!!");
	}


	/**
	 * Adds the seconds from fromTime to toTime to the day's stored value for the kind, creating
	 * the row if it is missing. A negative span changes nothing, and equal times only make sure
	 * the row exists; e.g. a stored 1200 plus 10:00 to 10:05 writes 1500.
	 */
	private synchronized void addTimeToDay(int year, int month, int day, long fromTime, long toTime, UsageType type){
		if((toTime-fromTime)<0)
			return;
		int usedTime= 0;
		Cursor cursor= queryDay(year, month, day);
		if((cursor== null)||(!cursor.moveToFirst())){
			usedTime= 0;
			if(cursor!=null)
				cursor.close();
			cursor= createDayRow(year, month, day);
		}else{
			if(type==UsageType.runningTime)
				usedTime= cursor.getInt(cursor.getColumnIndex(StatKind.runningTime.name()));
			else if(type==UsageType.wifiTime)
				usedTime= cursor.getInt(cursor.getColumnIndex(StatKind.wifiTime.name()));
			else
				usedTime= cursor.getInt(cursor.getColumnIndex(StatKind.onScreenTime.name()));
		}
		int addTime= (int)((toTime-fromTime)/1000.0f);
		if(cursor!=null)
			cursor.close();
		AgentLog.logVerbose("PROJX", logTag, "usedtime "+usedTime+" + addtime "+addTime);
		updateUsage(type, year, month, day, usedTime+addTime);
	}


	/**
	 * Builds up to 30 UsageTotals from the most recently inserted rows, newest insert first by
	 * ROWID rather than by date. Returns an empty list when the database is closed or has no rows.
	 */
	public final ArrayList getDailyStats(){
		long firstLaunchTime = UiPrefs.getFirstLaunchTime();
		Calendar timeCal= Calendar.getInstance();
		timeCal.setTimeInMillis(firstLaunchTime);
		int firstLaunchedYear= timeCal.get(Calendar.YEAR);
		int firstLaunchedMonth= timeCal.get(Calendar.MONTH);
		int firstLaunchedDay= timeCal.get(Calendar.DAY_OF_MONTH);
		AgentLog.logDebug("PROJX", logTag, "DailyStatsStartedDate -- "+firstLaunchedYear+"/"+firstLaunchedMonth+"/"+firstLaunchedDay);
		ArrayList data= new ArrayList<UsageTotals>();

		Cursor cursor;
		Calendar currentCal= Calendar.getInstance();
		int currentYear= currentCal.get(Calendar.YEAR);
		int currentMonth= currentCal.get(Calendar.MONTH);
		int currentDay= currentCal.get(Calendar.DAY_OF_MONTH);
		if((database!=null)&&(database.isOpen())){
			cursor= database.query("usage", null, null, null, null, null, "ROWID DESC", "30");	// 30개까지만 가져와주세요.
			if((cursor!= null)&&(cursor.moveToFirst())){
				AgentLog.logInfo("PROJX", logTag, "done getLast30Data()");
				AgentLog.logInfo("PROJX", logTag, "size = "+cursor.getCount());
				do{
					UsageTotals usageData= new UsageTotals();
					usageData.year= cursor.getInt(cursor.getColumnIndex(StatKind.year.name()));
					usageData.month= cursor.getInt(cursor.getColumnIndex(StatKind.month.name()));
					usageData.day= cursor.getInt(cursor.getColumnIndex(StatKind.day.name()));
					int running= 0;
					int wifi= 0;
					int screen= 0;

					// Skips rows dated before the first launch.
					if(//
						(usageData.year<firstLaunchedYear)//
						||((usageData.year==firstLaunchedYear)&&(usageData.month<firstLaunchedMonth))//
						||((usageData.year==firstLaunchedYear)&&(usageData.month==firstLaunchedMonth)&&(usageData.day<firstLaunchedDay))){
						AgentLog.logDebug("PROJX", logTag, "wrong data -- "+usageData.year+"/"+usageData.month+"/"+usageData.day);
						// In a do-while, continue still goes through moveToNext, so the cursor
						// advances.
						continue;
					}

					if(usageData.month<12){
						// Today's values are capped to a day and to the seconds elapsed today.
						if((currentYear==usageData.year)//
								&&(currentMonth==usageData.month)//
								&&(currentDay==usageData.day)){
							running= this.getRunningTimeToday();
							wifi= this.getWifiTimeToday();
							// Screen time gets, inline, the same two caps that the running and
							// WiFi getters apply.
							screen= getTodayTime2(UsageType.onScreenTime);



							if(screen>secondsPerDay){
								screen=secondsPerDay;
							}
							if(screen>getSecondsToday()){
								screen=getSecondsToday();
							}


						}else{
							running= cursor.getInt(cursor.getColumnIndex(StatKind.runningTime.name()));
							screen= cursor.getInt(cursor.getColumnIndex(StatKind.onScreenTime.name()));
							wifi= cursor.getInt(cursor.getColumnIndex(StatKind.wifiTime.name()));
						}
						// Negative values are reported as their magnitude, and running time is
						// raised to at least the WiFi time.
						usageData.runningTime= Math.abs(running);
						usageData.wifiTime= Math.abs(wifi);
						usageData.onScreenTime= Math.abs(screen);
						AgentLog.logDebug("PROJX", logTag, usageData.year+"."+usageData.month+"."+usageData.day+" data -- "+usageData.runningTime+"/"+usageData.wifiTime);
						if(usageData.runningTime<usageData.wifiTime)
							usageData.runningTime= usageData.wifiTime;
						data.add(usageData);
					}

				}while(cursor.moveToNext());
			}
			if(cursor!=null)
				cursor.close();
		}
		return data;
	}
}
