/*
 * Enumerates eleven disconnect reason constants, with NONE first and RSSI last.
 */
package com.lanverio.mao.agent.ans;

public enum DisconnectReason {
  NONE,ERROR_CONN,ERROR_AUTH,
  THROUGHPUT,
  TIMEOUT,VERIFICATION,LOST,CHANGED,ANOTHER,
  USER_QUERY,RSSI;
}
