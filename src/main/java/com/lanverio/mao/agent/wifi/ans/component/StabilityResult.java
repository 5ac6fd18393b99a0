/*
 * Holds evaluateStability's steep-drop flag and the longest sample span in milliseconds.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public final class StabilityResult
{
    boolean hasSteepDrop;
    long spanMillis;
}
