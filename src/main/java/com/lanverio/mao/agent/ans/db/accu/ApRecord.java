/*
 * Maps one access-point record between Java fields, an SQLite row and a CSV line. The schema
 * string, the projection array, the cursor reads, the ContentValues keys and the CSV order all
 * take their column names from ScanColumn, in the same sequence. A new column therefore has to be
 * added to the enum, createSql, columnNames, a field, loadFromCursor, toContentValues and toCsv
 * together. Base columns are handled by DbRecord through BASE_SCHEMA, BASE_COLUMNS, fromCursor,
 * toBaseValues and csvPrefix before this class adds its own fields.
 */
package com.lanverio.mao.agent.ans.db.accu;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.DisconnectReason;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.StringUtil;

import java.util.Locale;

/**
 * Fields are public and written directly by callers, with no setter or check between them and the
 * stored row. Range rules, such as giveUpReason fitting DisconnectReason, are left to whoever
 * writes the field.
 */
public class ApRecord extends DbRecord {

    /**
     * Parenthesised column list that ends in ");". BASE_SCHEMA comes first and is followed by a
     * comma, so it must be a column list without a trailing comma. The ScanColumn constants are
     * concatenated through their implicit toString, which equals name() because the enum overrides
     * nothing, so these names match columnNames and the ContentValues keys. Each SQL type follows
     * its Java field: String gives TEXT, int and long give INTEGER, and double gives REAL.
     */
    public static final String createSql =
            "("
                    + BASE_SCHEMA                                                                                    + ","
                    + ScanColumn.SSID + " TEXT"                                                                      + ","
                    + ScanColumn.BSSID + " TEXT"                                                                     + ","
                    + ScanColumn.capabilities + " TEXT"                                                              + ","
                    + ScanColumn.frequency + " INTEGER"                                                              + ","
                    + ScanColumn.macAddress + " TEXT"                                                                + ","
                    + ScanColumn.ipAddress + " INTEGER"                                                              + ","
                    + ScanColumn.tsScanned + " INTEGER"                                                              + ","
                    + ScanColumn.tsConnected + " INTEGER"                                                            + ","
                    + ScanColumn.tsDisconnected + " INTEGER"                                                         + ","
                    + ScanColumn.timeConnected + " INTEGER"                                                          + ","
                    + ScanColumn.timeConnectMax + " INTEGER"                                                         + ","
                    + ScanColumn.rssiScanned + " INTEGER"                                                            + ","
                    + ScanColumn.rssiEntering + " INTEGER"                                                           + ","
                    + ScanColumn.rssiExiting + " INTEGER"                                                            + ","
                    + ScanColumn.linkSpeed + " INTEGER"                                                              + ","
                    + ScanColumn.tsWhenToWake + " INTEGER"                                                           + ","
                    + ScanColumn.giveUpReason + " INTEGER"                                                           + ","
                    + ScanColumn.cntGiveupByEC + " INTEGER"                                                          + ","
                    + ScanColumn.cntGiveupByEA + " INTEGER"                                                          + ","
                    + ScanColumn.cntGiveUpByTP + " INTEGER"                                                          + ","
                    + ScanColumn.cntGiveUpByTO + " INTEGER"                                                          + ","
                    + ScanColumn.cntGiveUpByVE + " INTEGER"                                                          + ","
                    + ScanColumn.cntGiveUpByOS + " INTEGER"                                                          + ","
                    + ScanColumn.cntConnTry + " INTEGER"                                                             + ","
                    + ScanColumn.cntConnDone + " INTEGER"                                                            + ","
                    + ScanColumn.cntConnVerified + " INTEGER"                                                        + ","
                    + ScanColumn.cntSuccess + " INTEGER"                                                             + ","
                    + ScanColumn.cntFailure + " INTEGER"                                                             + ","
                    + ScanColumn.tsCocoa + " INTEGER"                                                                + ","
                    + ScanColumn.cocoaAve + " REAL"                                                                  + ","
                    + ScanColumn.cocoaMax + " REAL"                                                                  + ","
                    + ScanColumn.cocoaMin + " REAL"                                                                  + ","
                    + ScanColumn.tsBandwidth + " INTEGER"                                                            + ","
                    + ScanColumn.bandwidthAve + " REAL"                                                              + ","
                    + ScanColumn.bandwidthMax + " REAL"                                                              + ","
                    + ScanColumn.bandwidthMin + " REAL"                                                              + ","
                    + ScanColumn.minGoodRssi + " INTEGER"                                                            + ","
                    + ScanColumn.maxBadRssi + " INTEGER"                                                             + ","
                    + ScanColumn.tpHisto + " TEXT"                                                                   + ","
                    + ScanColumn.rssiHisto + " TEXT"                                                                 + ","
                    + ScanColumn.goodPeriod + " INTEGER"                                                             + ","
                    + ScanColumn.unstability + " INTEGER"                                                            + ","
                    + ScanColumn.avgTP + " INTEGER"                                                                  + ","
                    + ScanColumn.servingTime + " INTEGER"                                                            + ","
                    + ScanColumn.lastSeen + " INTEGER"                                                               + ","
                    + ScanColumn.accumDownload + " INTEGER"                                                          + ","
                    + ScanColumn.accumTime + " INTEGER"                                                              + ","
                    + ScanColumn.prevTP + " INTEGER"                                                                 + ");";

    /**
     * Projection in the same order as createSql: the first three base column names, then one entry
     * per ScanColumn constant in declaration order. The comma after prevTP is legal in a Java
     * array initializer and adds no element. A cursor built from a projection that lacks one of
     * these names makes getColumnIndex return -1 for it in loadFromCursor.
     */
    public static final String[] columnNames =
            {
                    BASE_COLUMNS[0],
                    BASE_COLUMNS[1],
                    BASE_COLUMNS[2],
                    ScanColumn.SSID.name(),
                    ScanColumn.BSSID.name(),
                    ScanColumn.capabilities.name(),
                    ScanColumn.frequency.name(),
                    ScanColumn.macAddress.name(),
                    ScanColumn.ipAddress.name(),
                    ScanColumn.tsScanned.name(),
                    ScanColumn.tsConnected.name(),
                    ScanColumn.tsDisconnected.name(),
                    ScanColumn.timeConnected.name(),
                    ScanColumn.timeConnectMax.name(),
                    ScanColumn.rssiScanned.name(),
                    ScanColumn.rssiEntering.name(),
                    ScanColumn.rssiExiting.name(),
                    ScanColumn.linkSpeed.name(),
                    ScanColumn.tsWhenToWake.name(),
                    ScanColumn.giveUpReason.name(),
                    ScanColumn.cntGiveupByEC.name(),
                    ScanColumn.cntGiveupByEA.name(),
                    ScanColumn.cntGiveUpByTP.name(),
                    ScanColumn.cntGiveUpByTO.name(),
                    ScanColumn.cntGiveUpByVE.name(),
                    ScanColumn.cntGiveUpByOS.name(),
                    ScanColumn.cntConnTry.name(),
                    ScanColumn.cntConnDone.name(),
                    ScanColumn.cntConnVerified.name(),
                    ScanColumn.cntSuccess.name(),
                    ScanColumn.cntFailure.name(),
                    ScanColumn.tsCocoa.name(),
                    ScanColumn.cocoaAve.name(),
                    ScanColumn.cocoaMax.name(),
                    ScanColumn.cocoaMin.name(),
                    ScanColumn.tsBandwidth.name(),
                    ScanColumn.bandwidthAve.name(),
                    ScanColumn.bandwidthMax.name(),
                    ScanColumn.bandwidthMin.name(),
                    ScanColumn.minGoodRssi.name(),
                    ScanColumn.maxBadRssi.name(),
                    ScanColumn.tpHisto.name(),
                    ScanColumn.rssiHisto.name(),
                    ScanColumn.goodPeriod.name(),
                    ScanColumn.unstability.name(),
                    ScanColumn.avgTP.name(),
                    ScanColumn.servingTime.name(),
                    ScanColumn.lastSeen.name(),
                    ScanColumn.accumDownload.name(),
                    ScanColumn.accumTime.name(),
                    ScanColumn.prevTP.name(),
            };

    public String SSID;
    public String BSSID;
    public String capabilities;
    public int frequency;
    public String macAddress;
    public int ipAddress;
    /**
     * The ts fields are longs kept raw in INTEGER columns and formatted as dates only in toCsv.
     */
    public long tsScanned;
    public long tsConnected;
    public long tsDisconnected;
    /**
     * Unlike the ts fields, timeConnected and timeConnectMax are written to CSV as raw numbers.
     */
    public long timeConnected;
    public long timeConnectMax;
    public int rssiScanned;
    public int rssiEntering;
    public int rssiExiting;
    public int linkSpeed;
    public long tsWhenToWake;

    /**
     * Kept as a plain int. toCsv uses it as an index into DisconnectReason.values(), so it must
     * lie between 0 and the number of constants minus one, or the debug CSV call throws
     * ArrayIndexOutOfBoundsException. For example, 0 prints the first declared constant.
     */
    public int giveUpReason;

    /**
     * Counters stored one per INTEGER column. Nothing in this class increments them; each is
     * written back whole by toContentValues.
     */
    public int cntGiveupByEC;
    public int cntGiveupByEA;
    public int cntGiveUpByTP;
    public int cntGiveUpByTO;
    public int cntGiveUpByVE;
    public int cntGiveUpByOS;

    public int cntConnTry;
    public int cntConnDone;
    public int cntConnVerified;
    public int cntSuccess;
    public int cntFailure;

    /**
     * Each of the two groups here pairs a timestamp with Ave, Max and Min doubles. The doubles go
     * to REAL columns at full precision and are rounded to one decimal only in CSV.
     */
    public long tsCocoa;
    public double cocoaAve;
    public double cocoaMax;
    public double cocoaMin;

    public long tsBandwidth;
    public double bandwidthAve;
    public double bandwidthMax;
    public double bandwidthMin;

    public int minGoodRssi;
    public int maxBadRssi;
    /**
     * tpHisto and rssiHisto are handled as opaque strings: stored in TEXT columns and appended to
     * CSV unchanged. This class neither parses nor builds them.
     */
    public String tpHisto;
    public String rssiHisto;
    public int goodPeriod;
    public int unstability;

    public int avgTP;

    public int servingTime;
    public long lastSeen;

    /**
     * A long, unlike accumTime. It is read back with getLong, so values above Integer.MAX_VALUE
     * survive the round trip.
     */
    public long accumDownload;
    public int accumTime;

    public int prevTP;

    /**
     * Returns the shared static string that defines this record's columns.
     */
    @Override
    public final String getSchema() {
        return createSql;
    }

    /**
     * Hands out the static array itself, so a caller that writes into it changes the projection
     * for every ApRecord.
     */
    @Override
    public final String[] getColumns() {
        return columnNames;
    }

    /**
     * Literal file name; every instance reports the same database.
     */
    @Override
    public final String getDbName() {
        return "dbspec.db";
    }

    /**
     * Literal table name, paired with the file name above.
     */
    @Override
    public final String getTableName() {
        return "dbspec";
    }

    /**
     * Schema version given as a literal; it does not change on its own when columns are added to
     * createSql.
     */
    @Override
    public final int getVersion() {
        return 1;
    }

    /**
     * Empty body: the fields are not cleared, so a reused instance keeps its earlier values until
     * loadFromCursor or a caller overwrites them.
     */
    @Override
    public final void reset() {
    }

    /**
     * Starts from the base class's csvPrefix() and chooses how much to append by
     * AgentConfig.isDebug().
     */
    public final String toCsv() {
        // Outside debug mode only the base prefix is returned, so that output carries none of the
        // fields below.
        if (!AgentConfig.isDebug()) {
            return
                    csvPrefix().
                            toString()
            ;
        }
        else {
            // Appends every field in column order, each followed by a comma, so the line ends with
            // a comma after prevTP. Timestamps go through DateUtil.formatDate with the pattern
            // yyyy-MM-dd kk:mm:ss. Doubles use String.format with Locale.US and %.1f, so 12.345
            // prints as 12.3. The decimal point also stays a dot on devices whose locale would
            // write a comma and split the field.
            return
                    csvPrefix().
                            append(SSID).append(',').
                            append(BSSID).append(',').
                            append(capabilities).append(',').
                            append(frequency).append(',').
                            append(macAddress).append(',').
                            append(StringUtil.toDottedAddress(StringUtil.intToBytes(ipAddress))).append(',').
                            append(DateUtil.formatDate(tsScanned, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(DateUtil.formatDate(tsConnected, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(DateUtil.formatDate(tsDisconnected, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(timeConnected).append(',').
                            append(timeConnectMax).append(',').
                            append(rssiScanned).append(',').
                            append(rssiEntering).append(',').
                            append(rssiExiting).append(',').
                            append(linkSpeed).append(',').
                            append(DateUtil.formatDate(tsWhenToWake, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(DisconnectReason.values()[giveUpReason]).append(',').
                            append(cntGiveupByEC).append(',').
                            append(cntGiveupByEA).append(',').
                            append(cntGiveUpByTP).append(',').
                            append(cntGiveUpByTO).append(',').
                            append(cntGiveUpByVE).append(',').
                            append(cntGiveUpByOS).append(',').
                            append(cntConnTry).append(',').
                            append(cntConnDone).append(',').
                            append(cntConnVerified).append(',').
                            append(cntSuccess).append(',').
                            append(cntFailure).append(',').
                            append(DateUtil.formatDate(tsCocoa, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(String.format(Locale.US, "%.1f", cocoaAve)).append(',').
                            append(String.format(Locale.US, "%.1f", cocoaMax)).append(',').
                            append(String.format(Locale.US, "%.1f", cocoaMin)).append(',').
                            append(DateUtil.formatDate(tsBandwidth, "yyyy-MM-dd kk:mm:ss")).append(',').
                            append(String.format(Locale.US, "%.1f", bandwidthAve)).append(',').
                            append(String.format(Locale.US, "%.1f", bandwidthMax)).append(',').
                            append(String.format(Locale.US, "%.1f", bandwidthMin)).append(',').
                            append(minGoodRssi).append(',').
                            append(maxBadRssi).append(',').
                            append(tpHisto).append(',').
                            append(rssiHisto).append(',').
                            append(goodPeriod).append(',').
                            append(unstability).append(',').
                            append(avgTP).append(',').
                            append(servingTime).append(',').
                            append(lastSeen).append(',').
                            append(accumDownload).append(',').
                            append(accumTime).append(',').
                            append(prevTP).append(',').
                            toString()
            ;
        }
    }

    /**
     * Reads one row into this object by column name, so the order of columns in the cursor does
     * not matter. The cursor must already sit on a row, and every name in columnNames has to be
     * present in its result. Each getter matches its field: getInt for int, getLong for long,
     * getDouble for double and getString for TEXT.
     */
    public final void loadFromCursor(Cursor cursor) {
        // Base columns are filled by the superclass before this class reads its own.
        super.fromCursor(cursor);

        SSID = cursor.getString(cursor.getColumnIndex(ScanColumn.SSID.name()));
        BSSID = cursor.getString(cursor.getColumnIndex(ScanColumn.BSSID.name()));
        capabilities = cursor.getString(cursor.getColumnIndex(ScanColumn.capabilities.name()));
        frequency = cursor.getInt(cursor.getColumnIndex(ScanColumn.frequency.name()));
        macAddress = cursor.getString(cursor.getColumnIndex(ScanColumn.macAddress.name()));
        // Read back as the same int that toContentValues stored.
        ipAddress = cursor.getInt(cursor.getColumnIndex(ScanColumn.ipAddress.name()));
        tsScanned = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsScanned.name()));
        tsConnected = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsConnected.name()));
        tsDisconnected = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsDisconnected.name()));
        timeConnected = cursor.getLong(cursor.getColumnIndex(ScanColumn.timeConnected.name()));
        timeConnectMax = cursor.getLong(cursor.getColumnIndex(ScanColumn.timeConnectMax.name()));
        rssiScanned = cursor.getInt(cursor.getColumnIndex(ScanColumn.rssiScanned.name()));
        rssiEntering = cursor.getInt(cursor.getColumnIndex(ScanColumn.rssiEntering.name()));
        rssiExiting = cursor.getInt(cursor.getColumnIndex(ScanColumn.rssiExiting.name()));
        linkSpeed = cursor.getInt(cursor.getColumnIndex(ScanColumn.linkSpeed.name()));
        tsWhenToWake = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsWhenToWake.name()));
        // Read without a range check; an out-of-range value only shows up later, when toCsv
        // indexes DisconnectReason.values() with it.
        giveUpReason = cursor.getInt(cursor.getColumnIndex(ScanColumn.giveUpReason.name()));
        cntGiveupByEC = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveupByEC.name()));
        cntGiveupByEA = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveupByEA.name()));
        cntGiveUpByTP = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveUpByTP.name()));
        cntGiveUpByTO = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveUpByTO.name()));
        cntGiveUpByVE = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveUpByVE.name()));
        cntGiveUpByOS = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntGiveUpByOS.name()));
        cntConnTry = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntConnTry.name()));
        cntConnDone = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntConnDone.name()));
        cntConnVerified = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntConnVerified.name()));
        cntSuccess = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntSuccess.name()));
        cntFailure = cursor.getInt(cursor.getColumnIndex(ScanColumn.cntFailure.name()));
        tsCocoa = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsCocoa.name()));
        cocoaAve = cursor.getDouble(cursor.getColumnIndex(ScanColumn.cocoaAve.name()));
        cocoaMax = cursor.getDouble(cursor.getColumnIndex(ScanColumn.cocoaMax.name()));
        cocoaMin = cursor.getDouble(cursor.getColumnIndex(ScanColumn.cocoaMin.name()));
        tsBandwidth = cursor.getLong(cursor.getColumnIndex(ScanColumn.tsBandwidth.name()));
        bandwidthAve = cursor.getDouble(cursor.getColumnIndex(ScanColumn.bandwidthAve.name()));
        bandwidthMax = cursor.getDouble(cursor.getColumnIndex(ScanColumn.bandwidthMax.name()));
        bandwidthMin = cursor.getDouble(cursor.getColumnIndex(ScanColumn.bandwidthMin.name()));
        minGoodRssi = cursor.getInt(cursor.getColumnIndex(ScanColumn.minGoodRssi.name()));
        maxBadRssi = cursor.getInt(cursor.getColumnIndex(ScanColumn.maxBadRssi.name()));
        tpHisto = cursor.getString(cursor.getColumnIndex(ScanColumn.tpHisto.name()));
        rssiHisto = cursor.getString(cursor.getColumnIndex(ScanColumn.rssiHisto.name()));
        goodPeriod = cursor.getInt(cursor.getColumnIndex(ScanColumn.goodPeriod.name()));
        unstability = cursor.getInt(cursor.getColumnIndex(ScanColumn.unstability.name()));
        avgTP = cursor.getInt(cursor.getColumnIndex(ScanColumn.avgTP.name()));
        servingTime = cursor.getInt(cursor.getColumnIndex(ScanColumn.servingTime.name()));
        lastSeen = cursor.getLong(cursor.getColumnIndex(ScanColumn.lastSeen.name()));
        // getLong keeps the full range that the long field and the INTEGER column allow.
        accumDownload = cursor.getLong(cursor.getColumnIndex(ScanColumn.accumDownload.name()));
        accumTime = cursor.getInt(cursor.getColumnIndex(ScanColumn.accumTime.name()));
        prevTP = cursor.getInt(cursor.getColumnIndex(ScanColumn.prevTP.name()));

    }

    /**
     * Builds on toBaseValues(), so the base columns are already present, then adds one entry per
     * ScanColumn constant under the same name as in createSql. Each put follows its field's type,
     * so ints and longs land in INTEGER columns and doubles in REAL columns. A null String is
     * stored as SQL NULL.
     */
    @Override
    public final ContentValues toContentValues() {
        final ContentValues values = toBaseValues();

        values.put(ScanColumn.SSID.name(), SSID);
        values.put(ScanColumn.BSSID.name(), BSSID);
        values.put(ScanColumn.capabilities.name(), capabilities);
        values.put(ScanColumn.frequency.name(), frequency);
        values.put(ScanColumn.macAddress.name(), macAddress);
        values.put(ScanColumn.ipAddress.name(), ipAddress);
        values.put(ScanColumn.tsScanned.name(), tsScanned);
        values.put(ScanColumn.tsConnected.name(), tsConnected);
        values.put(ScanColumn.tsDisconnected.name(), tsDisconnected);
        values.put(ScanColumn.timeConnected.name(), timeConnected);
        values.put(ScanColumn.timeConnectMax.name(), timeConnectMax);
        values.put(ScanColumn.rssiScanned.name(), rssiScanned);
        values.put(ScanColumn.rssiEntering.name(), rssiEntering);
        values.put(ScanColumn.rssiExiting.name(), rssiExiting);
        values.put(ScanColumn.linkSpeed.name(), linkSpeed);
        values.put(ScanColumn.tsWhenToWake.name(), tsWhenToWake);
        values.put(ScanColumn.giveUpReason.name(), giveUpReason);
        values.put(ScanColumn.cntGiveupByEC.name(), cntGiveupByEC);
        values.put(ScanColumn.cntGiveupByEA.name(), cntGiveupByEA);
        values.put(ScanColumn.cntGiveUpByTP.name(), cntGiveUpByTP);
        values.put(ScanColumn.cntGiveUpByTO.name(), cntGiveUpByTO);
        values.put(ScanColumn.cntGiveUpByVE.name(), cntGiveUpByVE);
        values.put(ScanColumn.cntGiveUpByOS.name(), cntGiveUpByOS);
        values.put(ScanColumn.cntConnTry.name(), cntConnTry);
        values.put(ScanColumn.cntConnDone.name(), cntConnDone);
        values.put(ScanColumn.cntConnVerified.name(), cntConnVerified);
        values.put(ScanColumn.cntSuccess.name(), cntSuccess);
        values.put(ScanColumn.cntFailure.name(), cntFailure);
        values.put(ScanColumn.tsCocoa.name(), tsCocoa);
        values.put(ScanColumn.cocoaAve.name(), cocoaAve);
        values.put(ScanColumn.cocoaMax.name(), cocoaMax);
        values.put(ScanColumn.cocoaMin.name(), cocoaMin);
        values.put(ScanColumn.tsBandwidth.name(), tsBandwidth);
        values.put(ScanColumn.bandwidthAve.name(), bandwidthAve);
        values.put(ScanColumn.bandwidthMax.name(), bandwidthMax);
        values.put(ScanColumn.bandwidthMin.name(), bandwidthMin);
        values.put(ScanColumn.minGoodRssi.name(), minGoodRssi);
        values.put(ScanColumn.maxBadRssi.name(), maxBadRssi);
        values.put(ScanColumn.tpHisto.name(), tpHisto);
        values.put(ScanColumn.rssiHisto.name(), rssiHisto);
        values.put(ScanColumn.goodPeriod.name(), goodPeriod);
        values.put(ScanColumn.unstability.name(), unstability);
        values.put(ScanColumn.avgTP.name(), avgTP);
        values.put(ScanColumn.servingTime.name(), servingTime);
        values.put(ScanColumn.lastSeen.name(), lastSeen);
        values.put(ScanColumn.accumDownload.name(), accumDownload);
        values.put(ScanColumn.accumTime.name(), accumTime);
        values.put(ScanColumn.prevTP.name(), prevTP);

        // The map holds every column of this record, so an insert or update with it writes all of
        // them, not only the ones that changed.
        return values;
    }


}
