/*
 * Three network modes, A to C, held by ModePolicy.networkMode.
 */
package com.lanverio.mao.agent.ans.policy;

public enum NetworkMode {
  A,
  B,
  C;
}
