/*
 * Holds static tuning values, mostly chosen per LinkType, together with a fixed SSID list and a
 * carrier access-point test on SSID and BSSID strings. A LinkType that a switch does not list
 * keeps the method's starting value, -1 or 100. A null type throws NullPointerException.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Network configurations
 */
public final class NetworkConfig {
    /**
     * Known SSIDs
     */
    public final static String[] knownSsids       = {
            "Public WiFi FREE",
            "iptime",
            "iptime5G",
            "Seoul WiFi",
            "Gangnam WiFi",
            "netis",
            "netis 2G",
            "netis 5G",
            "seongnamwifi",
            "anygate",
            "lanverio",
    };
    /**
     * Starts as the thresholds entry at StreamQuality.LQ's ordinal. It is public and non-final, so
     * other code can reassign it.
     */
    public static int activeThreshold;

    public static int[] thresholds;
    static {
        // Indexed by StreamQuality ordinal. LQ's ordinal must fall within 0..3, or class
        // initialisation fails.
        thresholds = new int[]{500000, 1500000, 2500000, 500000};

        activeThreshold = thresholds[StreamQuality.LQ.ordinal()];
    }

    /**
     * Default threshold getter
     */
    public static int getThreshold(LinkType type) {
        // L1 types give 45000, L5 types and UNKNOWN give 150000, and L9 and L10 types give
        // 10000000. Any unlisted type returns -1.
        int threshold = -1;
        switch (type) {
            case L1:
            case L1_GIGA:
            case L1_PROXY:
            case L1_GIGA_PROXY: {
                threshold = 45000;
                break;
            }

            case L5:
            case L5_GIGA:
            case L5_PROXY:
            case L5_GIGA_PROXY:
            case UNKNOWN: {
                threshold = 150000;
                break;
            }

            case L10:
            case L10_GIGA:
            case L10_PROXY:
            case L10_GIGA_PROXY:
            case L9:
            case L9_GIGA:
            case L9_PROXY:
            case L9_GIGA_PROXY: {
                threshold = 10000000;
                break;
            }
        }
        return threshold;
    }

    public static int getMaxRetries() {
        return 10;
    }

    public static int getInterval(LinkType type) {
        // Every listed type yields 300; a type in neither group keeps -1.
        int interval = -1;

        switch (type) {
            case L1_PROXY:
            case L1_GIGA_PROXY:
            case L1:
            case L1_GIGA:
            case L5_PROXY:
            case L5_GIGA_PROXY:
            case UNKNOWN:
            case L5:
            case L5_GIGA: {
                interval = 300;
                break;
            }

            case L10:
            case L10_GIGA:
            case L10_PROXY:
            case L10_GIGA_PROXY:
            case L9:
            case L9_GIGA:
            case L9_PROXY:
            case L9_GIGA_PROXY: {
                interval = 300;
                break;
            }
        }

        return interval;
    }

    public static int getWeight(LinkType type, StreamQuality quality) {
        // Only L1, L1_GIGA, L5 and L5_GIGA are weighted: 3 for LQ, 2 for any other quality. Proxy
        // variants and all other types keep 100.
        int weight = 100;
        switch (type) {
            case L1:
            case L1_GIGA: {
                weight = quality == StreamQuality.LQ ? 3 : 2;
                break;
            }

            case L5:
            case L5_GIGA: {
                weight = quality == StreamQuality.LQ ? 3 : 2;
                break;
            }
        }
        return weight;
    }

    public static int getScore(LinkType type) {
        // The same four types score 2; every other type, proxies included, scores 100.
        int score = 100;
        switch (type) {
            case L1:
            case L1_GIGA: {
                score = 2;
                break;
            }

            case L5:
            case L5_GIGA: {
                score = 2;
                break;
            }
        }
        return score;
    }

    public static int getSampleCount(StreamQuality quality) {
        // LQ takes four samples; any other quality, or null, takes one.
        int count = quality == StreamQuality.LQ ? 4 : 1;
        return count;
    }

    public static boolean isPrimaryLevel(LinkType type) {
        // True for the L1 and L5 families, GIGA and proxy variants included; UNKNOWN, L9 and L10
        // are false.
        boolean ret = false;
        switch (type) {
            case L1_PROXY:
            case L1_GIGA_PROXY:
            case L1:
            case L1_GIGA:
            case L5_PROXY:
            case L5_GIGA_PROXY:
            case L5:
            case L5_GIGA: {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static int getLevelCount(LinkType type) {
        // Plain L1 and L5 types and UNKNOWN give 3, proxy, L9 and L10 types give 5, and anything
        // else gives -1.
        int count = -1;
        switch (type) {
            case L1:
            case L1_GIGA: {
                count = 3;
                break;
            }

            case UNKNOWN:
            case L5:
            case L5_GIGA: {
                count = 3;
                break;
            }

            case L1_PROXY:
            case L1_GIGA_PROXY:
            case L5_PROXY:
            case L5_GIGA_PROXY:
            case L10_PROXY:
            case L10:
            case L10_GIGA_PROXY:
            case L10_GIGA:
            case L9_PROXY:
            case L9_GIGA_PROXY:
            case L9:
            case L9_GIGA: {
                count = 5;
                break;
            }
        }
        return count;
    }

    public static boolean isSupported() {
        return false;
    }

    /**
     * Time out getter
     */
    public static int getTimeout() {
        // 300000, which is five minutes when read as milliseconds.
        return 5 * 60 * 1000;
    }

    /**
     * Carrier AP checker
     */
    public static boolean isCarrierAp(String ssid, String bssid) {
        // Both strings must be non-null, and each SSID prefix is accepted bare or after a leading
        // double quote. The first prefix needs one fixed BSSID fragment. Otherwise the SSID must
        // start with T, and the BSSID must start with 02, 04 or 06 and contain one of two
        // fragments. So "Tx" with "04:1a:17:b2:04:00" is true, but with "08:1a:17:b2:04:00" it is
        // false.
        return (ssid != null && bssid != null) && ((ssid.startsWith("olleh") || ssid.startsWith("\"olleh"))
                ? bssid.contains("07:89:10")
                : (ssid.startsWith("T") || ssid.startsWith("\"T")) && (bssid.startsWith("02") || bssid.startsWith("04") || bssid.startsWith("06")) && (bssid.contains("17:b2:02") || bssid.contains("17:b2:04")));
    }
}
