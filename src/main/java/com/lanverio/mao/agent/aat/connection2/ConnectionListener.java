/*
 * Empty interface with no members; ServerSocketThread keeps one field of this type.
 */
package com.lanverio.mao.agent.aat.connection2;

public interface ConnectionListener {

}
