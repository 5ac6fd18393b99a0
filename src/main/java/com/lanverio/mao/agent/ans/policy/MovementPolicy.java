/*
 * Holds movement settings; toString needs weights non-null with at least two entries.
 */
package com.lanverio.mao.agent.ans.policy;

public final class MovementPolicy {

  public boolean enabled;

  public double[] weights;
  public double aThreshold;
  public double dThreshold;
  
  @Override
  public final String toString() {
    return "MovementPolicy: weight0=" + weights[0] + " weight1=" + weights[1] + " dthreshold=" + dThreshold + " athreshold=" + aThreshold;
  }
  
}
