package com.lanverio.mao.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

/**
 * Static holder of telephony and settings values. init must run first: until then the cached
 * strings are null and phoneType is 0, and methods that use context or telephonyManager throw
 * NullPointerException.
 */
public final class DeviceInfo {

	private static Context context;
	private static TelephonyManager telephonyManager;
	private static String line1Number;
	private static String androidId;
	private static String androidIdHash;
	
	private static String networkOperatorName;
	private static String networkOperator;
	
	private static String deviceId;
	private static String subscriberId;
	private static int phoneType;

	/**
	 * Reads each identifier once and caches it. Later changes, such as a new SIM or operator, are
	 * not seen until init runs again.
	 */
	public static void init(final Context context) {

		DeviceInfo.context = context;

		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		deviceId = telephonyManager.getDeviceId();
		subscriberId = telephonyManager.getSubscriberId();

		// Without private-info consent the number is the literal text "null", not a null
		// reference. getPhoneNumberOrAndroidId then returns that text instead of the Android ID.
		if(!AgentConfig.isPrivateInfo()) {
			line1Number = "null";
		} else {
			line1Number = telephonyManager.getLine1Number();
		}

		networkOperatorName = telephonyManager.getNetworkOperatorName();
		networkOperator = telephonyManager.getNetworkOperator();
		phoneType = telephonyManager.getPhoneType();

		androidId = Settings.Secure.getString(DeviceInfo.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The hash is taken once, here, from the cached ID.
		androidIdHash = EncryptionHelper.encrypt(androidId);
	}

	/**
	 * Falls back to the Android ID only when the line number is a null reference.
	 */
	public final static String getPhoneNumberOrAndroidId() {
		return (line1Number != null) ? line1Number : androidId;
	}

	public final static String getAndroidId() {
		return androidId;
	}

	public final static String getAndroidIdHash() {
		return androidIdHash;
	}
	
	public final static String getDeviceId2() {
		return deviceId;
	}
	
	public final static String getSubscriberId() {
		return subscriberId;
	}
	
	public final static String getLine1Number() {
		return line1Number;
	}

	public final static String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public final static String getNetworkOperator() {
		return networkOperator;
	}

	public final static int getPhoneType() {
		return phoneType;
	}
	
	/**
	 * Returns null when the manager has no location or throws SecurityException. In the second
	 * case the error is reported with the grant state of both location permissions.
	 */
	public final static CellLocation getCellLocation() {

		CellLocation cellLocation = null;

		try {

			cellLocation = telephonyManager.getCellLocation();

		} catch (SecurityException e) {

			// android.permission.ACCESS_COARSE_LOCATION
    		// android.permission.ACCESS_FINE_LOCATION
			final String result = describePermissions(context,
					new String[] { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"  });
	    		DebugReporter.reportErrorDefault("getCellLocation permissions" + result, e);

		}

		return cellLocation;

	}

	/**
	 * CDMA gives "network|system|baseStation|lat|lon" and GSM gives "cid|lac|psc". A null
	 * location, any other type, or a missing class gives "".
	 */
	public final static String getCdmaOrGsmCellInfo() {

		try {

			final CellLocation cellLocation = getCellLocation();

			if (CdmaCellLocation.class.isInstance(cellLocation)) {

				CdmaCellLocation  cdmaCellLocation = (CdmaCellLocation) cellLocation;
				return cdmaCellLocation.getNetworkId() + "|"
						+ cdmaCellLocation.getSystemId() + "|"
						+ cdmaCellLocation.getBaseStationId() + "|"
						+ cdmaCellLocation.getBaseStationLatitude() + "|"
						+ cdmaCellLocation.getBaseStationLongitude();

			} else if (GsmCellLocation.class.isInstance(cellLocation)) {

				GsmCellLocation  gsmCellLocation = (GsmCellLocation) cellLocation;
				return gsmCellLocation.getCid() + "|"
						+ gsmCellLocation.getLac() + "|"
						+ gsmCellLocation.getPsc();
			}

		} catch (NoClassDefFoundError e) {
			Logger.logErrorTrace("PROJX", "APDevice", e);
		}


		return "";

	}

	/**
	 * Returns the CDMA network ID or the GSM cell ID as text, otherwise "".
	 */
	public final static String getCellNetworkId() {

		try {

			final CellLocation cellLocation = getCellLocation();

			if (CdmaCellLocation.class.isInstance(cellLocation)) {

				CdmaCellLocation  cdmaCellLocation = (CdmaCellLocation) cellLocation;
				return "" + cdmaCellLocation.getNetworkId();

			} else if (GsmCellLocation.class.isInstance(cellLocation)) {

				GsmCellLocation  gsmCellLocation = (GsmCellLocation) cellLocation;
				return "" + gsmCellLocation.getCid();

			}

		} catch (NoClassDefFoundError e) {
			Logger.logErrorTrace("PROJX", "APDevice", e);
		}


		return "";

	}

	/**
	 * Builds "<operator>_<id1>_<id2>". Operator "12345", cid 1234 and lac 56 give "12345_1234_56".
	 * CDMA leaves id2 empty ("12345_7_"), and a null operator becomes the text "null".
	 */
	public final static String getCellKey() {

		String cellValue = "";

		cellValue += networkOperator;

		String id1 = "";
		String id2 = "";

		try
		{
			final CellLocation cellLocation = getCellLocation();

			// Without a location there is no key at all, not even the operator part.
			if (cellLocation == null) return "";

			if (CdmaCellLocation.class.isInstance(cellLocation)) {

				CdmaCellLocation  cdmaCellLocation = (CdmaCellLocation) cellLocation;

				id1 += cdmaCellLocation.getNetworkId();

			} else if (GsmCellLocation.class.isInstance(cellLocation)) {

				GsmCellLocation  gsmCellLocation = (GsmCellLocation) cellLocation;

				final int cellId = gsmCellLocation.getCid();
				final int lac = gsmCellLocation.getLac();

				// reject location area codes outside 1..0xffff
				if (lac > Integer.valueOf("ffff", 16) || lac <= 0) {
					return "";
				}

				id1 += cellId;
				id2 += lac;

			}
		}
		catch (NoClassDefFoundError ex) {
			return "";
		}

		cellValue += "_" + id1 + "_" + id2;

		return cellValue;
	}
	
	public static String getLanguage() { 
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * A missing setting counts as enabled (default 1). Any stored value other than 1 counts as
	 * off.
	 */
	public static boolean isMobileDataEnabled() {	
    	int c = Settings.Secure.getInt(context.getContentResolver(), 
	    	"mobile_data", 1);
    	
    	return c == 1;
	}

	public static boolean isSimReady() {

		final int simState = telephonyManager.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				return true;
			default:
				return false;
		}
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static boolean isAirplaneModeOn() {

    	// From API 17 the airplane flag is read from Settings.Global, before that from
    	// Settings.System. This branch is why the lint warnings are suppressed.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

			return Settings.System.getInt(context.getContentResolver(), 
    	        Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    	} else {

    		return Settings.Global.getInt(context.getContentResolver(), 
        	        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    	}
	}
	
	/**
	 * Format is "<phone type> <network type>" plus " *** ..." notes, e.g. "GSM LTE *** Airplane
	 * mode ON". An unlisted phone type adds nothing before the space, and an unlisted network type
	 * prints its number.
	 */
	public static String getNetworkStatusSummary(){

		StringBuilder sb = new StringBuilder();

		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			sb.append("NONE");
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			sb.append("GSM");
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			sb.append("CDMA");
			break;
		}

		sb.append(" ");

		final int networkType = telephonyManager.getNetworkType();

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			sb.append("1xRTT");
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			sb.append("CDMA");
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			sb.append("EDGE");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			sb.append("EVDO_0");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			sb.append("EVDO_A");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			sb.append("EVDO_B");
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			sb.append("GPRS");
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			sb.append("HSDPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			sb.append("HSPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			sb.append("HSUPA");
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			sb.append("IDEN");
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			sb.append("UMTS");
			break;
		case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
			sb.append("LTE");
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
			sb.append("EHRPD");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
			sb.append("HSPAP");
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			sb.append("UNKNOWN");
			break;
		default:
			sb.append(networkType);
			break;
		}
		
		String rvMsg = sb.toString();

		if(!isSimReady()) {
			rvMsg += " *** SIM state is " + telephonyManager.getSimState();
		}
		
		if(isAirplaneModeOn()) {
			rvMsg += " *** Airplane mode ON";
		}

		if(!isMobileDataEnabled()) {
			rvMsg += " *** mobile data OFF in device settings";
		}

		return rvMsg;

	}
    /**
     * Each permission becomes a line "\n<name> true|false". Any throwable is appended as a last
     * line and reported, so the caller always gets text.
     */
    private static String describePermissions(Context ctx, String[] permissions) {

        String ret = "";
        
        try{
            for (String permission : permissions) {
                ret += "\n" + permission + " "
                        + (ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Throwable e) {
        	ret += "\n" + e.toString();
            DebugReporter.reportErrorDefault("APDevice", e);
        }

        return ret;
    }



}
