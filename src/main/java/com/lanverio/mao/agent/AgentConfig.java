/*
 * Holds process-wide build configuration as static state: a fixed build type and network mode, a
 * set of feature and logging flags, and app identity strings. The static initializer sets
 * defaults. initialize(Context) then switches on the build type to turn flags on, hands the
 * application context to the prefs and device helpers, and reads package info to build the version
 * and user-agent strings. Getters only read these fields, so anything read before initialize
 * returns the defaults: "unknown" strings, version code 0 and a null context. Many getters return
 * fixed constants that do not depend on the build type.
 */
package com.lanverio.mao.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.mao.agent.ans.policy.NetworkMode;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.ui2.UiPrefs;

public final class AgentConfig
{
    private static final NetworkMode mode;

    /**
     * Final and set to COMMERCIAL in the static initializer, so initialize always takes the
     * switch's default branch.
     */
    private static final BuildType buildType;
    /**
     * Feature and logging flags. The static initializer gives their defaults, and initialize
     * changes only the ones its build-type branch names, so a flag a branch leaves out keeps its
     * default.
     */
    private static boolean menuEmail;
    private static boolean menuSettings;
    private static boolean logCat;
    private static boolean logFile;
    private static boolean debug;
    private static boolean auth;
    private static boolean commercial;
    private static boolean trial;
    private static boolean expire;
    private static boolean privateInfo;
    /**
     * Suffix that getChannelTag appends to the version name: empty for the default branch, one
     * letter for each named build type.
     */
    private static String channelCode;
    private static boolean logView;
    private static boolean graphView;
    private static boolean abr;
    private static boolean hlsBb;
    private static boolean carrot;
    private static boolean myFi;
    private static boolean wifiAutoEnabled;
    private static boolean boostEnabled;
    private static boolean internalFlag;
    private static boolean evaluation;
    private static boolean enableX;
    private static boolean sendStats;
    private static boolean enableAppSuggestion;	
    /**
     * Public and mutable; initialize sets it true only in the BETA branch.
     */
    public static boolean betaBuild;
    /**
     * Application context captured by initialize; null until then.
     */
    private static Context appContext;

    private static final Class mainActivityClass;

    /**
     * Identity strings hold "unknown" and versionCode holds 0 until initialize reads package info.
     * Any of them the package lookup does not reach keep that value.
     */
    private static String appLabel;
    private static String fullVersion;
    private static String versionName;
    private static int versionCode;
    private static String userAgent;
    private static String userAgentWithPackage;
    /**
     * Starts from a fixed default and is replaced by the running package's name in initialize.
     */
    private static String packageName;
    private static String agentServiceClassName;

    /**
     * Runs once at class load and sets the values every getter returns until initialize runs. No
     * context exists yet, so only flags and fixed strings are set here.
     */
    static
    {
        mode = NetworkMode.C;
        
        buildType = BuildType.COMMERCIAL;

        menuEmail = false;
        menuSettings = false;
        logCat = false;
        logFile = false;
        debug = false;
        auth = false;
        commercial = false;
        trial = false;
        expire = false;
        privateInfo = false;
        channelCode = "";
        logView = false;
        graphView = false;
        abr = false;
        hlsBb = false;
        carrot = true;
        myFi = false;
        wifiAutoEnabled = true;
        boostEnabled = true;
        internalFlag = false;
        evaluation = false;
        enableX = false;
        sendStats = true;
        enableAppSuggestion = false;
        betaBuild = false;

        mainActivityClass = MainActivity.class;

        appLabel = "unknown";
        fullVersion = "unknown";
        versionName = "unknown";
        userAgent = "unknown";
        userAgentWithPackage = "unknown";
        packageName = "com.lanverio.cleanwifi";
        agentServiceClassName = "com.lanverio.mao.service.AgentX";
    }

    public AgentConfig()
    {        
    }

    /**
     * Starts from the build type name and appends a slash-separated tag for each enabled flag in a
     * fixed order; trial and sendStats are never listed. With the defaults it yields
     * COMMERCIAL/Carrot, and after initialize's default branch it yields
     * COMMERCIAL/Commercial/Auth/ABR/HLS_BB/MyFi/Carrot/enableX.
     */
    public static String describeFlags()
    {
        String str = buildType.name();
        if (commercial)
            str = str + "/Commercial";
        if (auth)
            str = str + "/Auth";
        if (expire)
            str = str + "/Expire(2015-11-9)";
        if (privateInfo)
            str = str + "/PrivateInfo";
        if (abr)
            str = str + "/ABR";
        if (hlsBb)
            str = str + "/HLS_BB";
        if (myFi)
            str = str + "/MyFi";
        if (carrot)
            str = str + "/Carrot";
        if (enableX)
            str = str + "/enableX";
        if (enableAppSuggestion)
            str = str + "/enableAppSuggestion";
        if (debug)
            str = str + "/Debug";
        if (logCat)
            str = str + "/LogCat";
        if (logFile)
            str = str + "/LogFile";
        if (logView)
            str = str + "/LogView";
        if (graphView)
            str = str + "/GraphView";
        if (menuEmail)
            str = str + "/MenuEmail";
        if (menuSettings)
            str = str + "/MenuSettings";
        return str;
    }

    public static final BuildType getBuildType()
    {
        return buildType;
    }

    /**
     * Prefixes d when debug is on. INTERNAL gives di, TULAd gives dt, TULA gives t, EVALUATION
     * gives e, BETA gives b, and the default branch gives an empty string.
     */
    public static final String getChannelTag()
    {
        return (debug ? "d" : "") + channelCode;
    }

    public static final boolean isSendStats()
    {
        return sendStats;
    }
    
    public static final boolean isPrivateInfo()
    {
        return privateInfo;
    }

    public static final boolean isTrial()
    {
        return trial;
    }

    public static final boolean isCommercial()
    {
        return commercial;
    }

    /**
     * True only when both the email menu and file logging are on; among the branches, only
     * INTERNAL and TULAd set both.
     */
    public static final boolean isMenuEmailWithLogFile()
    {
        return (menuEmail) && (logFile);
    }

    public static final boolean isMenuSettings()
    {
        return menuSettings;
    }

    public static final boolean isLogCat()
    {
        return logCat;
    }

    public static final boolean isLogFile()
    {
        return logFile;
    }

    public static final boolean isDebug()
    {
        return debug;
    }

    /**
     * This and the other fixed-value getters below return the same constant for every build type,
     * and initialize does not affect them.
     */
    public static final boolean isLegacyDisabled()
    {
        return false;
    }

    public static final boolean isAlwaysOn()
    {
        return true;
    }

    public static final boolean isSupported()
    {
        return true;
    }
    
    public static final boolean isFeatureOne()
    {
        return true;
    }
    
    public static final boolean isFeatureTwo()
    {
        return true;
    }

    public static final boolean isLogView()
    {
        return logView;
    }

    public static final boolean isDisabledFeature()
    {
        return false;
    }

    public static final boolean isRestingNotificationShown()
    {
        return false;
    }

    /**
     * Debug trace point; does nothing.
     */
    public static final void trace()
    {
    }

    public static final boolean isAuth()
    {
        return auth;
    }
    
    public static final boolean isHlsBb()
    {
    	return hlsBb; 
    }
    
    public static final boolean isAbr()
    {
        return abr;
    }
    
    public static boolean isCarrot()
    {
        return carrot;
    }

    public static boolean isMyFi()
    {
        return myFi;
    }
    
    public static boolean isEnableX()
    {
        return enableX;
    }

    public static boolean isDisabledByDefault()
    {
        return false;
    }
    
    public static boolean isInternalFlag()
    {
        return internalFlag;
    }

    public static final boolean isExpire()
    {
        return expire;
    }
    
    public static final int getExpireYear()
    {
        return 2015;
    }
    
    public static final int getExpireMonth()
    {
        return 10;
    }
    
    public static final int getExpireDay()
    {
        return 9;
    }

    public static boolean isGraphView()
    {
        return graphView;
    }
    
    public static final boolean isEnabledByDefault()
    {
        return true;
    }

    public static final int getFlavorId()
    {
        return 4;
    }

    public static final boolean isNeverEnabled()
    {
        return false;
    }

    public static final Class getMainActivityClass()
    {
        return mainActivityClass;
    }

    public static final String getDefaultTag()
    {
        return "DEFAULT";
    }

    public static final int getConnectTimeout()
    {
        return 40;
    }
    
    public static final int getRetryLimit()
    {
        return 120;
    }

    public static final NetworkMode getMode()
    {
        return mode;
    }

    public static final boolean isAlwaysSupported()
    {
        return true;
    }
    
    /**
     * Compares against three enum values; because buildType is fixed to COMMERCIAL, the result is
     * always false.
     */
    public static boolean isInternalOrTula()
    {
        return (buildType == BuildType.INTERNAL) || (buildType == BuildType.TULA) || (buildType == BuildType.TULAd);
    }
    
    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Must run before any getter that reads appContext, the identity strings or flags set by the
     * switch. A null context throws NullPointerException on the first line. Calling it again
     * reruns the same branch, which only assigns the same flags, so repeat calls give the same
     * state.
     */
    public static void initialize(Context context)
    {
        // Stores the application context rather than the given one, and passes that same stored
        // context to every helper below.
        appContext = context.getApplicationContext();
        // Each branch assigns only the flags it names, and the rest keep their static-initializer
        // values. COMMERCIAL has no case of its own, so it lands in default.
        switch (buildType)
        {
        default:
            channelCode = "";
            commercial = true;
            auth = true;
            trial = true;
            abr = true;
            hlsBb = true;
            myFi = true;
            carrot = true;
            enableAppSuggestion = false;
            enableX = true;
            break;

        case INTERNAL:
            channelCode = "i";
            auth = false;
            privateInfo = true;
            abr = true;
            hlsBb = true;
            debug = true;
            logCat = true;
            logFile = true;
            menuEmail = true;
            menuSettings = true;
            myFi = true;
            carrot = true;
            internalFlag = true;
            enableAppSuggestion = false;
            enableX = true;
            break;

        case TULAd:
            channelCode = "t";
            expire = true;      
            privateInfo = true;
            abr = true;
            hlsBb = true;
            debug = true;
            logFile = true;
            menuEmail = true;
            enableX = true;
            break;
        case TULA:
            channelCode = "t";
            auth = false;
            expire = true;      
            privateInfo = true;
            abr = true;
            hlsBb = true;
            enableX = true;
            break;

        case EVALUATION:
            channelCode = "e";
            auth = false;
            expire = true;      
            privateInfo = true;
            abr = true;
            hlsBb = true;
            evaluation = true;
            enableX = true;
            break;
            
        case BETA:
            channelCode = "b";
            auth = false;
            expire = true;
            privateInfo = true;
            abr = true;
            hlsBb = true;
            betaBuild = true;
            logView = true;
            graphView = true;
            enableX = true;
            break;
        }

        AgentPrefs.setContext(appContext);
        UiPrefs.init(appContext);

        AgentPrefs.setOptionB009(false);
        DeviceInfo.init(appContext);

        Context context1 = appContext;
        // Runs after the switch because fullVersion uses getChannelTag, which reads the debug and
        // channelCode values the switch set. A NameNotFoundException is ignored: packageName has
        // already been updated by then, and the later fields stay "unknown".
        try {
            packageName = context1.getPackageName();
            PackageManager packageManager = context1.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            versionName = packageInfo.versionName;
            // Example: versionName 1.2 in the default branch gives fullVersion 1.2, while an
            // INTERNAL build would give 1.2di.
            fullVersion = packageInfo.versionName + getChannelTag();
            versionCode = packageInfo.versionCode;
            // Format is label/fullVersion/versionCode/130, e.g. App/1.2/15/130. The package
            // variant below inserts the package name after the label.
            userAgent = appLabel + "/" + fullVersion + "/" + versionCode + "/" + 130;
            userAgentWithPackage = appLabel + "/" + packageName + "/" + fullVersion + "/" + versionCode + "/" + 130;

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }

    }

    public static String getAppLabel()
    {
        return AgentConfig.appLabel;
    }

    public static String getFullVersion()
    {
        return AgentConfig.fullVersion;
    }

    public static int getVersionCode()
    {
        return AgentConfig.versionCode;
    }

    /**
     * Builds label + " v" + fullVersion + "/130", e.g. App v1.2/130. Before initialize it yields
     * unknown vunknown/130.
     */
    public static String getDisplayVersion()
    {
        String str = AgentConfig.appLabel + " v" + AgentConfig.fullVersion;
        str = str + "/" + 130;
        return str;
    }

    public static String getUserAgent()
    {
        return AgentConfig.userAgent;
    }
    
    public static String getUserAgentWithPackage()
    {
        return AgentConfig.userAgentWithPackage;
    }

    public static String getAgentServiceClassName()
    {
        return AgentConfig.agentServiceClassName;
    }

    public static String getPackageName()
    {
        return AgentConfig.packageName;
    }
}
