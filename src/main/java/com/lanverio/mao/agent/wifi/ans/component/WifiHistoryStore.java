/*
 * Keeps per-network trackers keyed by SSID and answers configuration and recommendation queries
 * from them. Per-id lookups go through findEntry, which matches by substring, so one tracker can
 * serve related names. loadConfigurations rebuilds the list from saved Wi-Fi configurations with
 * each tracker flagged, while recordEvent, addNetwork and recordTag append more.
 * checkConfigurationState counts only flagged trackers. shouldRecommend combines the session
 * counters with timestamps set by markRecommended and markCancelled, and readers iterate without
 * the writers' lock and treat a ConcurrentModificationException as no match.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiConfiguration;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public final class WifiHistoryStore
{
    public ArrayList networks = new ArrayList();
    /**
     * Trackers in insertion order; findEntry returns the first overlapping SSID, so this order
     * decides which tracker answers.
     */
    private volatile ArrayList entries = new ArrayList();
    private long lastRefreshTime = 0;

    /**
     * Passes shortDuration to the tracker that findEntry returns, first creating and appending one
     * when none matches.
     */
    public final void recordEvent(String id, int shortDuration)
    {
        WifiSessionTracker entry = findEntry(id);
        if(entry == null)
        {
            entry = new WifiSessionTracker(id);
            entry.recordSessionLength(shortDuration);
            synchronized (entries) {
                entries.add(entry);
            }

        }
        entry.recordSessionLength(shortDuration);
    }

    /**
     * Returns the matching tracker's isUnstable(), or false when nothing matches.
     */
    public final boolean hasRecentEntry(String id)
    {
        boolean has = false;
        WifiSessionTracker entry = findEntry(id);
        if(entry != null)
        {
            has = entry.isUnstable();
        }

        return has;
    }

    public final ConfigurationStatus checkConfigurationState(String ssid)
    {
        ConfigurationStatus status;
        // An empty list reports ConfigurationNotRead, as happens before loadConfigurations or
        // after it received null or an empty list.
        if(entries.isEmpty())
        {
            status = ConfigurationStatus.ConfigurationNotRead;
        }
        else
        {
            if(ssid != null && ssid.length() > 0)
            {
                status = ConfigurationStatus.NotInConfiguration;
                try
                {
                    Iterator iterator = entries.iterator();
                    while(iterator.hasNext())
                    {
                        WifiSessionTracker entry = (WifiSessionTracker)iterator.next();
                        if(entry.ssid != null && entry.flagged)
                        {
                            // Only flagged trackers count. Containment in either direction lets a
                            // saved SSID kept with surrounding quotes match the bare name, e.g.
                            // "Home" with its quotes contains Home.
                            if(entry.ssid.contains(ssid) || ssid.contains(entry.ssid))
                            {
                                status = ConfigurationStatus.InConfiguration;
                                break;
                            }
                        }

                    }

                }
                catch(ConcurrentModificationException ignored) {}
            }
            else
            {
                status = ConfigurationStatus.NotInConfiguration;
            }
        }

        return status;
    }

    public final void loadConfigurations(List configList)
    {
        // Clearing and each add lock separately, so a concurrent reader can see a partly rebuilt
        // list; every saved configuration becomes a flagged tracker.
        synchronized (entries) {
            entries.clear();
        }
        String accumulated = "";
        if(configList != null)
        {
            for(Iterator iterator = configList.iterator(); iterator.hasNext();)
            {
                WifiConfiguration cfg = (WifiConfiguration)iterator.next();
                WifiSessionTracker cur = new WifiSessionTracker(cfg.SSID);
                cur.flagged = true;
                synchronized (entries) {
                    entries.add(cur);
                }

                // Log text made of the SSID, the five allowed-algorithm bit sets, and the status
                // as CURRENT, DISABLED, ENABLED or NONE.
                String desc = cfg.SSID + cfg.allowedAuthAlgorithms.toString() + cfg.allowedGroupCiphers.toString() + cfg.allowedKeyManagement.toString() + cfg.allowedPairwiseCiphers.toString() + cfg.allowedProtocols.toString() + (cfg.status == WifiConfiguration.Status.CURRENT?"CURRENT":(cfg.status == WifiConfiguration.Status.DISABLED?"DISABLED":(cfg.status == WifiConfiguration.Status.ENABLED?"ENABLED":"NONE")));
                accumulated = accumulated + desc + "\n";
                if(AgentConfig.isDebug()) AgentLog.logDebug("PROJX", "SSIDmanager", "ADDING WIFI CONFIGURATION:" + desc);
            }
        }

    }

    /**
     * Ignores null. fromSystemSettings can only set flagged, never clear it, and flagged decides
     * whether checkConfigurationState counts the tracker.
     */
    public final void addNetwork(String ssid, boolean fromSystemSettings)
    {
        if(ssid != null)
        {
            WifiSessionTracker cur = findEntry(ssid);
            if(cur == null)
            {
                cur = new WifiSessionTracker(ssid);
            }

            if(fromSystemSettings)
            {
                cur.flagged = true;
            }
            synchronized (entries) {
                entries.add(cur);
            }
        }

    }

    /**
     * Zeroing shortCount and setting longPenalty to 1000 lifts shouldRecommend's short-session
     * block for this tracker.
     */
    public final void resetEntry(String id)
    {
        WifiSessionTracker entry = findEntry(id);
        if(entry != null)
        {
            entry.shortCount = 0;
            entry.longPenalty = 1000;
        }

    }

    public final void addConnectedTime(String id, long duration)
    {
        WifiSessionTracker entry = findEntry(id);
        if(entry != null)
        {
            // Integer division: a duration of 60000 adds 100, and anything under 600 adds nothing.
            entry.longPenalty += duration / 600L;
        }

    }

    public final void recordTag(String id, String tag)
    {
        WifiSessionTracker entry = findEntry(id);
        if(entry == null)
        {
            // Unknown networks are added unflagged and looked up again; a null id stays unmatched
            // and nothing is recorded.
            addNetwork(id, false);
            entry = findEntry(id);
        }

        if(entry != null)
        {
            entry.recordSighting(tag, System.currentTimeMillis());
        }

    }

    public final String describeEntry(String id)
    {
        WifiSessionTracker entry = findEntry(id);
        // Example: id Cafe with 2 sightings, shortCount 1 and longPenalty 5 gives Cafe{#b:2.1/5};
        // no match gives {NULL}.
        return entry == null?"{NULL}":id + "{#b:" + entry.getSightingCount() + "." + entry.shortCount + "/" + entry.longPenalty + "}";
    }


    public final boolean shouldRecommend(String id)
    {
        boolean result;
        // Checks run in order. No tracker gives false. More than 3 short sessions with longPenalty
        // under three times their count gives false, e.g. shortCount 5 needs at least 15. The
        // timestamps set by markCancelled and markRecommended are checked last.
        WifiSessionTracker h = findEntry(id);
        if(h == null)
        {
            AgentLog.logDebug("PROJX", "CLASS", "wifionlog HISTORY : NULL!!!!!!!!!!" + id);
            result = false;
        }

        else if(h.shortCount > 3 && h.longPenalty < h.shortCount * 3)
        {
            AgentLog.logDebug("PROJX", "CLASS",  "wifionlog HISTORY : shouldrecommend : numshort > 3 but not enough long" + h.ssid);
            result = false;
        }
        else
        {
            // cancelled within the last 7 days, or recommended within the last 2 minutes
            if(h.lastCheckTime <= 0L || System.currentTimeMillis() - h.lastCheckTime >= 604800000L)
            {
                // lastCheckTime 0 means never cancelled, and lastEventTime 0 means never
                // recommended, which also passes.
                if(h.lastEventTime > 0L && System.currentTimeMillis() - h.lastEventTime < 120000L)
                {
                    AgentLog.logDebug("PROJX", "CLASS", "wifionlog HISTORY : shouldrecommend : cancelled:" + (int)((System.currentTimeMillis() - h.lastCheckTime) / 1000L) + ".lastrec:" + (int)((System.currentTimeMillis() - h.lastEventTime) / 1000L) + " " + h.ssid);
                    result = false;
                    return result;
                }

                result = true;
            }
            else
            {
                AgentLog.logDebug("PROJX", "CLASS", "wifionlog HISTORY : shouldrecommend : cancelled:" + (int)((System.currentTimeMillis() - h.lastCheckTime) / 1000L) + ".lastrec:" + (int)((System.currentTimeMillis() - h.lastEventTime) / 1000L) + " " + h.ssid);

                result = false;
            }
        }

        return result;
    }

    /**
     * Sets the timestamp that shouldRecommend compares against its 2-minute window; has no effect
     * without a match.
     */
    public final void markRecommended(String id)
    {
        WifiSessionTracker h = findEntry(id);
        if(h != null)
        {
            h.lastEventTime = System.currentTimeMillis();
        }

    }

    /**
     * Sets the timestamp that keeps shouldRecommend false for 7 days; has no effect without a
     * match.
     */
    public final void markCancelled(String id)
    {
        WifiSessionTracker h = findEntry(id);
        if(h != null)
        {
            h.lastCheckTime = System.currentTimeMillis();
        }

    }

    // matches when either SSID contains the other
    private WifiSessionTracker findEntry(String id)
    {
        // Returns the first tracker in list order: with Home stored before Home5G, a lookup of
        // Home5G returns Home.
        WifiSessionTracker match;
        if(id != null && entries != null)
        {
            try
            {
                Iterator wifiEntry = entries.iterator();
                while(wifiEntry.hasNext())
                {
                    match = (WifiSessionTracker)wifiEntry.next();
                    // A null tracker or SSID ends the search with null, even if a later entry
                    // would match.
                    if(match == null || match.ssid == null)
                    {
                        return null;
                    }

                    if(match.ssid.contains(id) || id.contains(match.ssid))
                    {
                        return match;
                    }
                }

            }
            catch(ConcurrentModificationException ex)
            {
                // A concurrent write during iteration is reported as no match.
                return null;
            }
        }

        match = null;
        return match;
    }

    public final boolean isRefreshDue()
    {
        // True on the first call, since lastRefreshTime starts at 0, and afterwards once more than
        // 25 s have passed since markRefreshed.
        return System.currentTimeMillis() - lastRefreshTime > 25000L;
    }

    public final void markRefreshed()
    {
        lastRefreshTime = System.currentTimeMillis();
    }

    public final int getCount(String id)
    {
        // Zero for a null id or when nothing matches.
        int count = 0;
        if(id != null)
        {
            WifiSessionTracker entry = findEntry(id);
            if(entry != null)
            {
                count = entry.getSightingCount();
            }
        }

        return count;
    }

    public final boolean isUnstable(String id)
    {
        // Returns the tracker's isRecentlyUpdated(), or false without a match.
        boolean hist = false;
        WifiSessionTracker entry = findEntry(id);
        if(entry != null)
        {
            hist = entry.isRecentlyUpdated();
        }

        return hist;
    }

    public final boolean isBlocked(String id)
    {
        // Returns the tracker's wasUpdatedRecently(), or false without a match.
        boolean case1 = false;
        WifiSessionTracker entry = findEntry(id);
        if(entry != null)
        {
            case1 = entry.wasUpdatedRecently();
        }

        return case1;
    }

}
