/*
 * Sends agent log lines to the ANS log target. Every message except exceptions is prefixed with a
 * bracketed state tag. The tag is built from a static AutoNetworkHandler given to setStatus, and
 * reads [IDLE] while none is set. describeState builds the same tag with decision detail, info and
 * summary added.
 */
package com.lanverio.mao.agent.ans.log;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.autonetwork.AutoNetworkHandler;
import com.lanverio.mao.log.LogTarget;
import com.lanverio.mao.log.Logger;

public final class AgentLog {

  /**
   * Shared by all callers and read on every tagged log call.
   */
  private static AutoNetworkHandler status;

  public static void setStatus(final AutoNetworkHandler param) {
    status = param;
  }

  private static String buildTag() {
    String tag = "[";
    if (status == null) {
      tag += "IDLE";
    } else {
      // Takes the first three letters of each state name, so WORKING gives WOR; a name shorter
      // than three letters throws. The option flags print a letter or an underscore each, e.g. C_P
      // when only XC1 is off.
      tag += status.getState2().name().substring(0,3);
      tag += "|" + status.getCocoaState().name().substring(0,3);
      tag += "|" + (AgentPrefs.isOptionXC0()?"C":"_");
      tag += AgentPrefs.isOptionXC1()?"D":"_";
      tag += AgentPrefs.isOptionXC2()?"P":"_";
      tag += "/" + status.getNetworkDescription();
    }
    tag += "] ";
    return tag;
  }

  public static String describeState() {
    String tag = "[";
    if (status == null) {
      tag += "IDLE";
    } else {
      tag += status.getState2().name().substring(0,3);
      tag += "|" + status.getCocoaState().name().substring(0,3);
      tag += "|" + (AgentPrefs.isOptionXC0()?"C":"_");
      tag += AgentPrefs.isOptionXC1()?"D":"_";
      tag += AgentPrefs.isOptionXC2()?"P":"_";
      tag += "/" + status.getDecisionDetail();
      tag += "/" + status.getDecisionInfo();
      tag += "/" + status.getDecisionSummary();
      tag += "/" + status.getNetworkDescription();
    }
    tag += "] ";
    return tag;
  }

  /**
   * Passes the throwable through without a state tag.
   */
  public static final void logException(final String BASE, final String TAG, final Throwable ex) {
    Logger.logErrorTo(LogTarget.ANS, BASE, TAG, ex);
  }

  public static final void logInfo(final String BASE, final String TAG, final String info) {
    Logger.emitInfo(LogTarget.ANS, BASE, TAG, buildTag() + info);
  }

  public static final void logWarning(final String BASE, final String TAG, final String msg) {
    Logger.emitWarning(LogTarget.ANS, BASE, TAG, buildTag() + msg);
  }

  public static final void logError(final String BASE, final String TAG, final String error) {
    Logger.emitError(LogTarget.ANS, BASE, TAG, buildTag() + error);
  }

  public static final void logDebug(final String BASE, final String TAG, final String debug) {
    Logger.emitDebug(LogTarget.ANS, BASE, TAG, buildTag() + debug);
  }

  public static final void logVerbose(final String BASE, final String TAG, final String verbose) {
    Logger.emitVerbose(LogTarget.ANS, BASE, TAG, buildTag() + verbose);
  }

}
