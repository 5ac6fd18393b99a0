package com.lanverio.cleanwifi;

/**
 * Event types for usage logging. Each carries the numeric code that EventLogger writes as evtCode,
 * and the codes are grouped into ranges by feature.
 */
public enum EventCode {
	START(10),
	END(20),
	CARROT_CLICK(100),
	CARROT_CANCEL(105),
	CARROT_FIND_DONE(110),
	APP_LAUNCH(120),
	APP_DETAIL(130),
	PAGE_ENTER(140),
	PAGE_EXIT(150),
	X_CLICK_ON(200),
	X_CLICK_OFF(210),
	CLEAN_SLOW_WIFI_ON(300),
	CLEAN_SLOW_WIFI_OFF(310),
	MYFI_REGIST(340),
	MYFI_RELEASE(350),
	SET_NETWORK_POLICY(360),
	SET_NETWORK_POLICY_ON_STARTING(361),
	HOME_BACKGROUND(370),
	USER_AGREED(380),
	GOTO_WIFI_CERTIFICATION(390),
	USER_WIFI_ON(400),
	USER_WIFI_OFF(410),
	CLICK_VITAMIN_MARKET(530),
	
	AUTO_CONNECTION_ON(600),
	AUTO_CONNECTION_OFF(610),
	AUTO_CONNECTION_RESUME(615),

	RECOMMAND_WIFI_ON(620),
	RECOMMAND_WIFI_OFF(630),
	RECOMMAND_WIFI_ALERT(640),
	RECOMMAND_WIFI_CONNECT(641),
	RECOMMAND_WIFI_CANCEL(642),
	
	OPEN_WIFI_CONNECT_ON(650),
	OPEN_WIFI_CONNECT_OFF(660);
	
	public final int code;
	
	EventCode(int code) {
		this.code = code;
	}
	
	/**
	 * Scans all constants in order and returns the first one whose code matches, or null for an
	 * unknown code. For example, fromCode(105) gives CARROT_CANCEL.
	 */
	public static EventCode fromCode(int code) {
		for (EventCode s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		return null;
	}
}
