/*
 * Builds diagnostic reports from a text message plus device, build and app-state details, hands
 * them to AnalyticsReporter, and can also bundle log files for mailing. reportOnce and
 * sendDebugReport both prefix the text with the thread name, cut it to 2000 characters, attach the
 * text from ServiceEventLog.buildEventLog and fill a report object. reportOnce also drops repeated
 * messages using a static list and may notify a ReportListener. buildMailIntent and sendMail first
 * pass their mail body through report, then, only when log-file mode is on, name a zip file and
 * either return a share intent or send the mail directly. The static list, counter and listener
 * are shared by every caller, and clear resets the list and the listener.
 */
package com.lanverio.mao.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanverio.android.apps.analytics.ShipdockDebugReport;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.tunnel.web.AmsLog;
import com.lanverio.mao.agent.ans.db.accu.DbAdapter;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.ans.stats.StatsFiles;
import com.lanverio.mao.strings.ObfuscatedConstants;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.FileLocator;
import com.lanverio.mao.device.FileZipper;
import com.lanverio.mao.device.MailSender;
import com.lanverio.mao.device.MemoryStats;
import com.lanverio.mao.device.NetworkKind;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.report.DebugReport;
import com.lanverio.mao.report.DebugReportX;
import com.lanverio.mao.report.SessionReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DebugReporter {
    /**
     * Messages already reported since the last clear; null until the first reportOnce call creates
     * it through initPending, and compared by exact string equality.
     */
    private static List pendingReports;
    /**
     * Receives notifications from reportOnce; clear() nulls it only when pendingReports is
     * non-null, so a listener set before any report survives a clear().
     */
    private static ReportListener listener;
    /**
     * Counts every reportOnce call, duplicates included, since the list was last created; it is
     * the second number of the "#n/m" prefix.
     */
    private static int reportCount;

    /**
     * The null check keeps an existing list and count intact if this runs again, so the counter is
     * reset only when a fresh list is made.
     */
    private static synchronized void initPending() {
        if (pendingReports == null) {
            pendingReports = new ArrayList();
            reportCount = 0;
        }
    }

    /**
     * Forgets the deduplication history so earlier messages can be reported again; reportCount is
     * reset later, when the next report recreates the list.
     */
    public static synchronized void clear() {
        if (pendingReports != null) {
            pendingReports.clear();
            pendingReports = null;
            listener = null;
        }
    }

    /**
     * Replaces any previous listener; it is called only from reportOnce and only for calls with
     * shouldNotify true.
     */
    public static void setListener(ReportListener reportListener) {
        listener = reportListener;
    }

    /**
     * Appends the stack trace of t to str through Logger.formatWithStackTrace and reports it once,
     * with notification on and notify code 60000.
     */
    public static void reportError(String str, Throwable t, long debugCode) {
        reportOnce(Logger.formatWithStackTrace(str, t), true, 60000, debugCode);
    }

    /**
     * The tag is joined to the message before deduplication, so the same error under two tags
     * counts as two distinct messages.
     */
    public static void reportErrorWithTag(String str, Throwable t, String tag, long debugCode) {
        reportOnce(Logger.formatWithStackTrace(str + " : " + tag, t), true, 60000, debugCode);
    }

    /**
     * Uses debug code 999.
     */
    public static void reportErrorDefault(String str, Throwable t) {
        reportError(str, t, 999);
    }

    /**
     * Plain text with no listener notification, notify code 0 and debug code 999.
     */
    public static void report(String str) {
        reportOnce(str, false, 0, 999);
    }

    /**
     * Structured entry point; unlike reportOnce it never deduplicates and never notifies the
     * listener.
     */
    public static void reportDebug(String detail, int code, int subCode, int mailFlag, String section, String subSection, String label, String subLabel, int type, String releaseType, String description, long debugCode) {
        sendDebugReport(detail, code, subCode, mailFlag, section, subSection, label, subLabel, type, releaseType, description, debugCode);
    }

    /**
     * Synchronized on the class, so it runs one at a time with reportOnce and clear. It fills a
     * DebugReportX with the same device fields as reportOnce plus the mail flag, codes, section,
     * label, type, release type and description it is given. Any Throwable is logged and
     * swallowed, so callers never see a failure.
     */
    private static synchronized void sendDebugReport(String detail, int code, int subCode, int mailFlag, String section, String subSection, String label, String subLabel, int type, String releaseType, String description, long debugCode) {
        ServiceLog.logError("PROJX", "DebugReporter", "report " + detail);
        try {
            String fullReport = "# [" + Thread.currentThread().getName() + "] " + detail;
            if (AgentConfig.isAlwaysOn()) {
            }
            int maxReportLength = 2000;
            // Worked case: a 2500-character fullReport becomes its first 2000 characters followed
            // by "\n...truncated 2500->2000"; a report of 2000 characters or fewer passes
            // unchanged.
            int length = fullReport.length();
            Logger.logDebug("PROJX", "DebugReporter", "getReport: " + length + "bytes");
            // Long reports are cut to maxReportLength characters
            String message = maxReportLength < length ? fullReport.substring(0, maxReportLength) + "\n...truncated " + length + "->" + maxReportLength : fullReport;
            DebugReportX debugReport = new DebugReportX();
            // The event log is built once here and serves both the log line and the report's
            // service field.
            String eventLog = ServiceEventLog.buildEventLog(AgentConfig.getAppContext());
            ServiceLog.logError("PROJX", "DebugReporter", "report" + eventLog);
            debugReport.setReportVersion("1.3");
            debugReport.setTime(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd kk:mm:ss.SSS"));
            debugReport.setPhoneNumber("<" + DeviceInfo.getLine1Number() + ">");
            debugReport.setAndroidID(DeviceInfo.getAndroidId());
            debugReport.setOperatorName(DeviceInfo.getNetworkOperatorName());
            debugReport.setOperator(DeviceInfo.getNetworkOperator());
            // Model and SDK level are joined, so model "X" on SDK 30 gives "X_SDK30".
            debugReport.setModel(Build.MODEL + "_SDK" + Build.VERSION.SDK_INT);
            debugReport.setOsVer(Build.VERSION.RELEASE);
            debugReport.setSdkVer(Build.VERSION.SDK_INT);
            debugReport.setAat(AgentConfig.getUserAgent());
            debugReport.setPackageName(AgentConfig.getPackageName());
            debugReport.setAatVersionCode(AgentConfig.getVersionCode());
            debugReport.setApi("2.6.2");
            debugReport.setBattery(SessionReporter.getBatteryInfo());
            debugReport.setMemory(MemoryStats.create(AgentConfig.getAppContext()).summary);
            debugReport.setMessage(message);
            debugReport.setService(eventLog);
            debugReport.setDbgMailFlag(mailFlag);
            debugReport.setCode(code);
            debugReport.setSubCode(subCode);
            debugReport.setSection(section);
            debugReport.setSubSection(subSection);
            debugReport.setLabel(label);
            debugReport.setSubLabel(subLabel);
            debugReport.setReleaseType(releaseType);
            debugReport.setType(type);
            debugReport.setDescription(description);
            debugReport.setDebugCode(debugCode);
            // The report is wrapped before queuing; in debug builds the wrapper is turned into
            // JSON with Gson only for the log line.
            ShipdockDebugReport shipdockDebugReport = new ShipdockDebugReport(debugReport);
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", "DebugReporter", "addDebugReportX, dispatch:false,  edata:" + new com.google.gson.Gson().toJson(shipdockDebugReport));
            }
            AnalyticsReporter.addDebugReport(shipdockDebugReport);
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", "DebugReporter", t);
        }
    }

    /**
     * Synchronized so the list, the counter and the listener check stay consistent across threads.
     * Every call increments reportCount, but a report is built and queued only when the exact text
     * is not yet in pendingReports; a repeat is only counted. Any Throwable from any step is
     * logged and swallowed.
     */
    public static synchronized void reportOnce(String detail, boolean shouldNotify, int notifyCode, long debugCode) {
        ServiceLog.logError("PROJX", "DebugReporter", "report " + detail);
        AgentLog.logDebug("PROJX", "DebugReporter", "checkreport146 " + detail);
        try {
            if (pendingReports == null) {
                initPending();
            }
            reportCount++;
            // Each distinct message is sent only once until clear() is called
            if (!pendingReports.contains(detail)) {
                pendingReports.add(detail);
                // Example: the third distinct message, arriving on the seventh call on thread
                // "main", gives "#3/7 [main] " followed by the text.
                String fullReport = "#" + pendingReports.size() + "/" + reportCount + " " + "[" + Thread.currentThread().getName() + "] " + detail;
                if (AgentConfig.isAlwaysOn()) {
                }
                int maxReportLength = 2000;
                int length = fullReport.length();
                Logger.logDebug("PROJX", "DebugReporter", "getReport: " + length + "bytes");
                // Long reports are cut to maxReportLength characters
                String message = maxReportLength < length ? fullReport.substring(0, maxReportLength) + "\n...truncated " + length + "->" + maxReportLength : fullReport;
                String eventLog = ServiceEventLog.buildEventLog(AgentConfig.getAppContext());
                ServiceLog.logError("PROJX", "DebugReporter", "report" + eventLog);
                // This report carries only the message, debug code, service text and device
                // fields, none of the section, label or type fields that sendDebugReport sets.
                DebugReport debugReport = new DebugReport();
                String service = ServiceEventLog.buildEventLog(AgentConfig.getAppContext());
                ServiceLog.logError("PROJX", "DebugReporter", "report" + service);
                debugReport.setReportVersion("1.3");
                debugReport.setTime(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd kk:mm:ss.SSS"));
                debugReport.setPhoneNumber("<" + DeviceInfo.getLine1Number() + ">");
                debugReport.setAndroidID(DeviceInfo.getAndroidId());
                debugReport.setOperatorName(DeviceInfo.getNetworkOperatorName());
                debugReport.setOperator(DeviceInfo.getNetworkOperator());
                debugReport.setModel(Build.MODEL + "_SDK" + Build.VERSION.SDK_INT);
                debugReport.setOsVer(Build.VERSION.RELEASE);
                debugReport.setSdkVer(Build.VERSION.SDK_INT);
                debugReport.setAat(AgentConfig.getUserAgent());
                debugReport.setPackageName(AgentConfig.getPackageName());
                debugReport.setAatVersionCode(AgentConfig.getVersionCode());
                debugReport.setApi("2.6.2");
                debugReport.setBattery(SessionReporter.getBatteryInfo());
                debugReport.setMemory(MemoryStats.create(AgentConfig.getAppContext()).summary);
                debugReport.setMessage(message);
                debugReport.setDebugCode(debugCode);
                debugReport.setService(service);
                AnalyticsReporter.addDebugReport(new ShipdockDebugReport(debugReport));
                // The size check runs after the add, so the listener hears the first three
                // distinct messages since the list was created and not the fourth; it gets the
                // untruncated fullReport, not the cut message.
                if (shouldNotify && listener != null && pendingReports.size() <= 3) {
                    listener.onReport(fullReport, notifyCode);
                }
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", "DebugReporter", t);
        }
    }

    /**
     * Returns null when log-file mode is off or when any step throws. The mail body is always
     * reported first through report(), so an identical body is queued only once until clear(). The
     * recipient, zip path, text, attachment paths and zip file path all go to
     * MailSender.createShareIntent.
     */
    public static Intent buildMailIntent(String tag, String message) {
        Intent intent = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Tag and epoch milliseconds, e.g. tag "ERR" at 12345 ms gives "ERR-12345".
            String reportId = tag + "-" + currentTimeMillis;
            String formatDate = DateUtil.formatDate(currentTimeMillis, "yyyy.MM.dd_HH.mm.ss");
            boolean logFileEnabled = AgentConfig.isLogFile();
            // Body layout: "MAIL=true ID=ERR-12345 time=<formatted time>", a newline, then the
            // caller's message.
            String mailBody = "MAIL=" + logFileEnabled + " " + "ID=" + reportId + " " + "time=" + formatDate + "\n" + message;
            report(mailBody);
            if (logFileEnabled) {
                String createZipName = createZipName(formatDate);
                String zipFile = zipFile(createZipName).getAbsolutePath();
                String mailRecipient = ObfuscatedConstants.mailRecipient;
                String buildZipPath = buildZipPath(createZipName, tag);
                // The ID and time are placed again ahead of the whole mail body, which already
                // begins with them.
                String mailText = "ID=" + reportId + " " + "time=" + formatDate + "\n" + mailBody;
                intent = MailSender.createShareIntent(new String[]{mailRecipient}, buildZipPath, mailText, attachmentPaths(), zipFile);
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", "DebugReporter", t);
        }
        return intent;
    }

    public static void sendMail(Context context, String tag, String message) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String reportId = tag + "-" + currentTimeMillis;
            String formatDate = DateUtil.formatDate(currentTimeMillis, "yyyy.MM.dd_HH.mm.ss");
            boolean logFileEnabled = AgentConfig.isLogFile();
            String mailBody = "MAIL=" + logFileEnabled + " " + "ID=" + reportId + " " + "time=" + formatDate + "\n" + message;
            report(mailBody);
            if (logFileEnabled) {
                String createZipName = createZipName(formatDate);
                File file = zipFile(createZipName);
                String mailAccount = ObfuscatedConstants.mailAccount;
                String mailPassword = ObfuscatedConstants.mailPassword;
                String mailRecipient = ObfuscatedConstants.mailRecipient;
                String buildZipPath = buildZipPath(createZipName, tag);
                // The zip has to be written before the send so the attached file exists.
                FileZipper.zipFiles(attachmentPaths(), file.getAbsolutePath());
                // The zip path is passed first, and mailBody both as the second argument and the
                // last one.
                new MailSender(context, mailAccount, mailPassword).sendMail(buildZipPath, mailBody, mailAccount, mailRecipient, file, mailBody);
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", "DebugReporter", t);
        }
    }

    /**
     * Layout: "CLEAN-WIFI-", full version, SDK level, formatted time, then the phone number or
     * Android ID, joined by hyphens.
     */
    private static String createZipName(String formatDate) {
        return "CLEAN-WIFI-" + AgentConfig.getFullVersion() + "-" + Build.VERSION.SDK_INT + "-" + formatDate + "-" + DeviceInfo.getPhoneNumberOrAndroidId();
    }

    /**
     * Joins the zip name, the tag and the device model, after StringUtil.replaceSeparator is
     * applied to the model with " " and "_", using "/" between them.
     */
    private static String buildZipPath(String createZipName, String tag) {
        return createZipName + "/" + tag + "/" + StringUtil.replaceSeparator(Build.MODEL, " ", "_");
    }

    /**
     * Only the "zip" folder under the external directory is created, one level deep and with the
     * mkdir result ignored; the returned File for name + ".zip" is not created here.
     */
    private static File zipFile(String name) {
        Context appContext = AgentConfig.getAppContext();
        File dir = new FileLocator(appContext).getDir(NetworkKind.EXTERNAL);
        File file = new File(dir, "zip");
        if (!file.exists()) {
            file.mkdir();
        }
        File zip = new File(file, name + ".zip");
        return zip;
    }

    /**
     * Fourteen paths: the system ANR trace file, Logger paths for DEBUG, SERVICE, ANS and AMSX
     * with both flag values and ABR with false only, three stats paths, and the database CSV path;
     * none are checked for existence here.
     */
    private static String[] attachmentPaths() {
        Context appContext = AgentConfig.getAppContext();
        return new String[]{"/data/anr/traces.txt", Logger.buildLogFilePath(appContext, LogTarget.DEBUG, false), Logger.buildLogFilePath(appContext, LogTarget.DEBUG, true), Logger.buildLogFilePath(appContext, LogTarget.SERVICE, false), Logger.buildLogFilePath(appContext, LogTarget.SERVICE, true), Logger.buildLogFilePath(appContext, LogTarget.ANS, false), Logger.buildLogFilePath(appContext, LogTarget.ANS, true), Logger.buildLogFilePath(appContext, LogTarget.ABR, false), Logger.buildLogFilePath(appContext, LogTarget.AMSX, false), Logger.buildLogFilePath(appContext, LogTarget.AMSX, true), StatsFiles.getStatsPath(appContext, false), StatsFiles.getStatsPath(appContext, true), StatsFiles.buildStatsPath(appContext, false, "mao_stats_v4_d", 6), DbAdapter.getCsvPath(appContext)};
    }
}
