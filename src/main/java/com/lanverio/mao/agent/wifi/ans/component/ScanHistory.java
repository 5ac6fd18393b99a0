/*
 * Keeps timed signal-level samples for one network and judges from them whether the signal is
 * stable. addSample accepts at most one sample per 2 s and re-sorts newest first, and
 * evaluateStability and describeHistory both read that order from index 0. The stable field is
 * cleared when samples arrive less than 60 s apart, and nothing in this class sets it back.
 * evaluateStability can answer true only after the field has been cleared.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.ScanResult;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ScanHistory
{
    /**
     * ScanSample objects, newest first.
     */
    ArrayList samples = new ArrayList();
    ApCandidate session;
    /**
     * Starts true; addSample clears it when an accepted sample follows the newest one by under 60
     * s.
     */
    boolean stable = true;
    private final String logTag;

    public ScanHistory()
    {
        logTag = new StringBuilder("ScannedNet@").append(Integer.toHexString(hashCode())).toString();
    }

    public final void addSample(ScanResult item)
    {
        long currentTime = System.currentTimeMillis();
        // With no samples lastTime is 0, so the first reading passes the 2 s gate and leaves
        // stable alone. Example: with the newest sample at 10000 ms, a call at 11500 is dropped,
        // while one at 13000 is kept and clears stable.
        long lastTime = samples.size() > 0 ? ((ScanSample) samples.get(0)).timestampMillis : 0;
        if(currentTime - lastTime >= 2000L)
        {
            if(currentTime - lastTime < 60000L)
            {
                stable = false;
            }

            ScanSample sample = new ScanSample();
            sample.timestampMillis = currentTime;
            sample.level = item.level;
            samples.add(sample);
            Collections.sort(samples, new ScanSampleComparator(this));
        }
    }

    public final boolean evaluateStability()
    {
        // Local result, shadowing the field that is read below as this.stable.
        boolean stable = false;
        if(samples.size() > 0)
        {
            ScanSample head = (ScanSample) samples.get(0);
            long elapsed = 0L;
            boolean hasMonotony = false;
            // only samples from the last two minutes before the newest one count
            for(Iterator iterator = samples.iterator(); iterator.hasNext();)
            {
                ScanSample item = (ScanSample) iterator.next();
                // Skipping samples that share the head's timestamp excludes the head itself and
                // keeps the divisor below nonzero.
                if(item.timestampMillis != head.timestampMillis && head.timestampMillis - item.timestampMillis <= 120000L)
                {
                    // With the head below -60, the older level minus the head level, times 1000
                    // over the gap in ms, must exceed 1.5, so it must be at least 2 after integer
                    // division. Example: head -70 and an older -40 ten seconds earlier give 3, a
                    // steep drop; an older -50 twenty seconds earlier gives 1, not steep.
                    if(head.level < -60 && (item.level - head.level) * 1000 / (head.timestampMillis - item.timestampMillis) > 1.5D)
                    {
                        hasMonotony = true;
                    }

                    if(head.timestampMillis - item.timestampMillis > elapsed)
                    {
                        elapsed = head.timestampMillis - item.timestampMillis;
                    }
                }
            }

            StabilityResult result1 = new StabilityResult();
            result1.hasSteepDrop = hasMonotony;
            result1.spanMillis = elapsed;
            // Needs two or more samples, a cleared stable field and a span of at least 20 s;
            // otherwise the result stays false.
            if(samples.size() > 1 && !this.stable && result1.spanMillis >= 20000L)
            {
                // Spans over 50 s need only the absence of a steep drop. Spans of 20 to 50 s also
                // need the newest level above -60 minus one per 2 s of span: 30000 ms gives -75,
                // so -70 qualifies and -80 stays unstable.
                if(result1.spanMillis > 50000L)
                {
                    if(AgentConfig.isDebug())
                    {
                        AgentLog.logDebug("PROJX", logTag, "ISSTABLE:history:" + session.bssid + ((ScanSample) samples.get(0)).level + "#" + samples.size() + "/" + result1.spanMillis + ".steep:" + (result1.hasSteepDrop ? "Y==> UNSTABLE" : "N ==> STABLE"));
                    }

                    stable = !result1.hasSteepDrop;
                }
                else if (((ScanSample) samples.get(0)).level > -60L - result1.spanMillis / 2000L) {
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "ISSTABLE:history:" + session.bssid + ((ScanSample) samples.get(0)).level + "#" + samples.size() + "/" + result1.spanMillis + ".steep:" + (result1.hasSteepDrop ? "Y==> UNSTABLE" : "N ==> STABLE"));
                    }

                    stable = !result1.hasSteepDrop;
                }
                else
                {
                    if(AgentConfig.isDebug())
                    {
                        AgentLog.logDebug("PROJX", logTag, "ISSTABLE:history:" + session.bssid + ((ScanSample) samples.get(0)).level + "#" + samples.size() + "/" + result1.spanMillis + ".steep:" + (result1.hasSteepDrop ? "Y==> UNSTABLE" : "N ==> UNSTABLE"));
                    }
                }
            }
            else
            {
                if(AgentConfig.isDebug())
                {
                    AgentLog.logDebug("PROJX", logTag, "ISSTABLE:history:" + session.bssid + ((ScanSample) samples.get(0)).level + "#" + samples.size() + "/" + result1.spanMillis + ".steep:" + (result1.hasSteepDrop ? "Y" : "N") + "==> UNSTABLE");
                }
            }
        }

        return stable;
    }

    public final String describeHistory()
    {
        String result = "NONE";
        if(samples.size() != 0)
        {
            result = (int)((System.currentTimeMillis() - ((ScanSample) samples.get(0)).timestampMillis) / 1000L) + ".";
            long lastTime = System.currentTimeMillis();
            long timestamp = 0;
            int i = 0;
            for(Iterator iterator = samples.iterator(); iterator.hasNext();)
            {
                ScanSample item = (ScanSample)iterator.next();
                if(++i > 10)
                {
                    break;
                }

                int timeSpan = 0;
                // The first sample gets no prefix because timestamp is still 0. Later samples get
                // a seconds-ago prefix when the previous sample is under an hour old, and the
                // prefix is omitted below 1 s. Example: samples 5 s old (-60) and 30 s old (-65)
                // give "5.-60.30:-65.".
                if(timestamp != 0L && (lastTime - timestamp <= 3600000L))
                {
                    timeSpan = (int)((lastTime - item.timestampMillis) / 1000L);
                }

                result += (timeSpan == 0 ? "" : timeSpan + ":") + item.level + ".";
                timestamp = item.timestampMillis;
            }
        }
        return result;
    }
}
