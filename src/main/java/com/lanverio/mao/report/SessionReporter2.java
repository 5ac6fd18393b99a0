/*
 * Builds one ReportPlayX per session for the DATAX media type and stamps it with the report
 * version, agent version and cell id. Each report2 call with a known event code passes a
 * serialized deep copy of that report to one of AnalyticsReporter's two queues. Instances come
 * only from create. report2 holds the report's monitor while it copies, so two report2 calls never
 * copy at the same time.
 */
package com.lanverio.mao.report;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SessionReporter2 implements Reporter {

    /**
     * Unique per instance because it uses Object's identity hash in hex, e.g. SessionXReporter@
     * followed by hex digits.
     */
    private final String tag;

    /**
     * Volatile, so a stop called on one thread is seen by other threads.
     */
    private volatile boolean stopped;

    private boolean finished;

    private ReportPlayX report;
    private String sessionTag;

    ReportMarker listener;

    private SessionReporter2(Types.MediaType type, ReportMarker listener) {
        finished = false;
        tag = "SessionXReporter@" + Integer.toHexString(hashCode());
        sessionTag = null;

        // Only DATAX assigns a report; every other media type leaves it unset.
        switch (type) {
            case DATAX:
                if (AgentConfig.isDebug()) {
                    this.report = new ReportPlayX() ;
                } else {
                    this.report = new ReportPlayX() ;
                }
                break;
            default:
                break;
        }

        this.listener = listener;

        long systime = System.currentTimeMillis();
        // Combines the enum name with the creation time in epoch millis, e.g. DATAX_ followed by
        // that number.
        this.sessionTag = type + "_" + systime;
        this.report.setConfReportVersion(ReportBase2.VERSION);
        this.report.setConfAgentVersion(AgentConfig.getUserAgentWithPackage());

        // Filled once here; updateCellId is public so callers can refresh it later.
        updateCellId();

        PlayState state = PlayState.CREATED;
        Logger.logInfo("PROJX", tag, DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss") + " " + state);

        switch (state) {
        default:
            break;
        }

    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public final static Reporter create(Types.MediaType type, ReportMarker listener) {
        return new SessionReporter2(type, listener);
    }

    @Override
    public final void updateCellId() {
        // Cell ID
        try {
            CellLocation location = DeviceInfo.getCellLocation();
            if (CdmaCellLocation.class.isInstance(location)) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation)location;
                report.setNetCellId(DeviceInfo.getNetworkOperator() + "_" + cdmaLocation.getNetworkId() + "_" + cdmaLocation.getSystemId());
            } else if (GsmCellLocation.class.isInstance(location)) {
                GsmCellLocation gsmLocation = (GsmCellLocation)location;
                report.setNetCellId(DeviceInfo.getNetworkOperator() + "_" + gsmLocation.getCid() + "_" + gsmLocation.getLac());
            }
        } catch (NoClassDefFoundError error) {
            Logger.logErrorTrace("PROJX", tag, error);
        }
    }

    @Override
    public final ReportPlayX getReport() {
        return report;
    }

    @Override
    public final void report2(int type) {
        AgentConfig.isSupported();
        synchronized (this.report) {
            ReportPlayX report = this.report;
            ServiceLog.logInfo("PROJX", tag, "report(true): AMSX" + report);
            try {
                // each report is handed over as a deep copy
                switch (type) {
                // Codes 10, 20 and 100 go to the Adt queue and 200 to the Abs queue. Any other
                // code queues nothing but still logs dispatch status.
                case 10:
                case 20:
                case 100:
                    // Queuing a copy means later changes to this.report do not alter reports
                    // already queued.
                    AnalyticsReporter.addAdtReport(deepCopy(report));
                    break;
                case 200:
                    AnalyticsReporter.addAbsReport(deepCopy(report));
                    break;
                }
                AnalyticsReporter.logDispatchStatus();
            } catch (IOException e) {
                Logger.logErrorTrace("PROJX", tag, e);
            } catch (ClassNotFoundException e) {
                Logger.logErrorTrace("PROJX", tag, e);
            } catch (OutOfMemoryError trace) {
                // An OutOfMemoryError during copying is reported through DebugReporter instead of
                // escaping report2.
                DebugReporter.reportErrorDefault("SessionXReporter", trace);
            }
        }
    }

    /**
     * Round-trips obj through an in-memory byte array. obj and everything it references must be
     * Serializable; otherwise a NotSerializableException, which is an IOException, reaches report2
     * and nothing is queued.
     */
    private static Object deepCopy(Object obj) throws IOException, ClassNotFoundException {
        // serialize...
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        byte[] buffer = bos.toByteArray();
        // de-serialize...
        ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

    @Override
    public final void stop() {
        stopped = true;
    }

}
