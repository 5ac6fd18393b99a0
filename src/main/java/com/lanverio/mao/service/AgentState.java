/*
 * Enumerates agent states, from hidden and working through playing, plus error.
 */
package com.lanverio.mao.service;

public enum AgentState
{
    HIDDEN,
    WORKING,
    RESTING,
    WIFIOFF,
    PLAYINGCELL,
    PLAYINGWIFI,
    PLAYINGBOOST,

    ERROR
}
