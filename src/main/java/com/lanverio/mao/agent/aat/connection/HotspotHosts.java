/*
 * Tells whether a host name exactly matches one entry in a fixed list of hotspot hosts.
 */
package com.lanverio.mao.agent.aat.connection;

public final class HotspotHosts
{
    private static final String[] HOTSPOT_HOSTS =
    {
        "first.wifi.olleh.com"
        , "firstwifi.nespot.comHTTP"
        , "twifizone.tworld.co.kr"
        , "wing.skbroadband.comHTTP"
        , "cs.skbroadband.com"
        , "wifi.wirelesskn.co.kr"
        , "www.samsunguready.com"
        , "sec.samsunguready.com"
        , "login1.ex.sbwifi.jp"
        , "tam3wizd635.wi-fi.kddi.com"
        , "service.wi2.ne.jp"
    };
    
    /**
     * A linear scan with String.equals, so matching is exact and case-sensitive; null gives false
     * without scanning, and the loop stops at the first hit.
     */
    public static boolean isHotspotHost(String host)
    {
        boolean result = false;
        
        if (host != null)
        {
            for (String name : HOTSPOT_HOSTS)
            {
                if (host.equals(name))
                {
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }
}
