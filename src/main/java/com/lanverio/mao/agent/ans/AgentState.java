/*
 * Lists four agent states: dead, resting, working and sleeping.
 */
package com.lanverio.mao.agent.ans;

public enum AgentState {
  DEAD, RESTING, WORKING, SLEEPING;
}
