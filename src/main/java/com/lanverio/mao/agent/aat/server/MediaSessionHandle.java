/*
 * Empty interface with no members; MediaSession implements it.
 */
package com.lanverio.mao.agent.aat.server;

public interface MediaSessionHandle {

}
