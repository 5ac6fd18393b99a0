/*
 * Outcome of matching an SSID against the stored flagged network trackers.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum  ConfigurationStatus
{
    ConfigurationNotRead,
    InConfiguration,
    NotInConfiguration;
}
