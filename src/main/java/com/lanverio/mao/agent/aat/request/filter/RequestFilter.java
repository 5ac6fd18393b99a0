/*
 * Empty interface with no members; ServerSocketThread keeps one field of this type.
 */
package com.lanverio.mao.agent.aat.request.filter;

public interface RequestFilter {

}
