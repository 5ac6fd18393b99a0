/*
 * Two policy modes; ModePolicy uses ECONOMY as its default.
 */
package com.lanverio.mao.agent.ans.policy;

public enum PolicyMode {
  ECONOMY, PERFORMANCE;
}
