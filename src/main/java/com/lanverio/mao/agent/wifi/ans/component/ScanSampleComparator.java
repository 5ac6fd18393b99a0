/*
 * Orders ScanSample objects by descending timestamp, returning 1 when the left one is older, so
 * ScanHistory's sort keeps the newest sample at index 0.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import java.util.Comparator;

final class ScanSampleComparator implements Comparator
{
    final ScanHistory owner;

    ScanSampleComparator(ScanHistory owner)
    {
        this.owner = owner;
    }

    // newest sample first
    @Override
    public final int compare(Object l, Object r)
    {
        ScanSample lv = (ScanSample) l;
        ScanSample rv = (ScanSample) r;
        return lv.timestampMillis < rv.timestampMillis?1:(lv.timestampMillis == rv.timestampMillis?0:-1);
    }
}
