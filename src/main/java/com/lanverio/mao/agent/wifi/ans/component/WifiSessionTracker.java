/*
 * Keeps statistics for one named network. recordSessionLength sorts session durations into short,
 * medium and long buckets, and recordSighting groups scanned network names into records whose
 * timestamps are no more than 5000 apart. isUnstable combines the two: it needs more than one
 * sighting group and more short sessions than twice the long-session penalty. lastUpdateTime is
 * set only when a duration is counted; it throttles recordSessionLength to one count per 10 s and
 * drives the two five-minute recency checks.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import java.util.ArrayList;
import java.util.Iterator;

public final class WifiSessionTracker {
    private long lastUpdateTime;
    /**
     * Holds NetworkScanRecord groups. recordSighting stops adding once the size exceeds 3, so
     * there are never more than 4.
     */
    private ArrayList sightings;
    String ssid;
    int shortCount;
    int longPenalty;
    int mediumCount;
    long lastEventTime;
    long lastCheckTime;
    boolean flagged;

    public WifiSessionTracker(String name) {
        this.lastUpdateTime = 0L;
        this.sightings = new ArrayList();
        this.ssid = "";
        this.shortCount = 0;
        this.longPenalty = 0;
        this.mediumCount = 0;
        this.lastEventTime = 0L;
        this.lastCheckTime = 0L;
        this.flagged = false;
        this.ssid = name;
    }

    /**
     * Example: 5 short sessions and a penalty of 2 give 5 > 4, so the network is unstable. With
     * zero or one group the result is always false.
     */
    public final boolean isUnstable() {
        boolean result = false;
        if ((long) this.sightings.size() > 1) {
            int shortSessions = this.shortCount;
            int penalty = this.longPenalty;
            if (shortSessions > penalty * 2) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Durations of 0 or less are ignored, and so is any call within 10 s of the last counted one.
     * Under 60 counts as short and 60 to 600 as medium. Above 600, duration / 600 is added after
     * capping at 2400, so 1 to 4 is added: 1500 adds 2, and 5000 adds 4.
     */
    public final void recordSessionLength(int duration) {
        if (duration > 0 && System.currentTimeMillis() - this.lastUpdateTime >= 10000L) {
            if (duration < 60) {
                ++this.shortCount;
            } else if (duration > 600) {
                if (duration > 2400) {
                    duration = 2400;
                }

                this.longPenalty += duration / 600;
            } else {
                ++this.mediumCount;
            }

            this.lastUpdateTime = System.currentTimeMillis();
        }

    }

    // Groups networks that were seen within five seconds of each other into one record.
    public final void recordSighting(String ssid, long scanTime) {
        boolean processed = false;
        boolean isDuplicate = false;
        // A null name or a list already holding 4 groups leaves everything unchanged.
        if (ssid != null && this.sightings.size() <= 3) {
            Iterator recordIterator = this.sightings.iterator();

            while (true) {
                while (recordIterator.hasNext()) {
                    // Each group is tested for containing the name first and then for closeness in
                    // time. The first group that passes either test ends the scan.
                    NetworkScanRecord event = (NetworkScanRecord) recordIterator.next();
                    boolean found = false;
                    if (ssid != null) {
                        Iterator entryIterator = event.entries.iterator();

                        while (entryIterator.hasNext()) {
                            String item = (String) entryIterator.next();
                            if (ssid.equals(item)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    // The group's time moves to scanTime. If another group is within 5000 of it,
                    // this group's names are copied there and this group is removed. Example: A at
                    // 0 holds x and B at 20000 holds y; x seen at 22000 moves A to 22000, then x
                    // joins B, which keeps time 20000, and A is removed.
                    if (found) {
                        event.timestamp = scanTime;
                        isDuplicate = true;
                        int duplicateIndex = this.sightings.indexOf(event);

                        for (int i = 0; i < this.sightings.size(); ++i) {
                            if (i != duplicateIndex && isWithinWindow(((NetworkScanRecord) this.sightings.get(i)).timestamp, event.timestamp)) {
                                NetworkScanRecord existingEvent = (NetworkScanRecord) this.sightings.get(i);
                                Iterator mergeIterator = ((NetworkScanRecord) this.sightings.get(duplicateIndex)).entries.iterator();

                                while (mergeIterator.hasNext()) {
                                    String entry = (String) mergeIterator.next();
                                    existingEvent.entries.add(entry);
                                }

                                // The removal is followed by a break, so the shifted indices are
                                // never read.
                                this.sightings.remove(duplicateIndex);
                                processed = true;
                                break;
                            }
                        }
                        break;
                    }

                    // A nearby group takes the name and the newer time. Example: A at 0 holds x; z
                    // at 3000 gives A holding x and z at time 3000.
                    if (isWithinWindow(event.timestamp, scanTime)) {
                        boolean updated = false;
                        if (ssid != null) {
                            Iterator windowIterator = event.entries.iterator();

                            while (windowIterator.hasNext()) {
                                String entry = (String) windowIterator.next();
                                if (ssid.equals(entry)) {
                                    event.timestamp = scanTime;
                                    updated = true;
                                    break;
                                }
                            }
                        }

                        if (!updated) {
                            event.entries.add(ssid);
                            event.timestamp = scanTime;
                        }
                        processed = true;
                        break;
                    }
                }

                // When no group held the name or was close in time, a new group is started with
                // just this name.
                if (!processed && !isDuplicate) {
                    NetworkScanRecord newEvent = new NetworkScanRecord();
                    newEvent.entries.add(ssid);
                    newEvent.timestamp = scanTime;
                    this.sightings.add(newEvent);
                }
                break;
            }
        }

    }

    /**
     * True when the absolute difference is at most 5000, in either order: 1000 and 6000 give true,
     * 1000 and 6001 give false, and equal times give true.
     */
    private static boolean isWithinWindow(long lastTime, long currentTime) {
        boolean result = false;
        if (lastTime >= currentTime) {
            if (lastTime - currentTime <= 5000L) {
                result = true;
            }
        } else if (currentTime > lastTime && currentTime - lastTime <= 5000L) {
            result = true;
        }

        return result;
    }

    public final int getSightingCount() {
        return this.sightings.size();
    }

    /**
     * Both checks return the same result: whether a duration was counted within the last 300000
     * ms. lastUpdateTime starts at 0, so both return false until a duration is counted.
     */
    public final boolean isRecentlyUpdated() {
        return System.currentTimeMillis() - this.lastUpdateTime < 300000L;
    }

    public final boolean wasUpdatedRecently() {
        return System.currentTimeMillis() - this.lastUpdateTime < 300000L;
    }
}
