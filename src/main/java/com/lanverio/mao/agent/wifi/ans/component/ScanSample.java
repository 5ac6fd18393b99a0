/*
 * One signal-level reading and the wall-clock millisecond time at which it was taken.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public final class ScanSample
{
    long timestampMillis = 0;
    int level = 0;
}
