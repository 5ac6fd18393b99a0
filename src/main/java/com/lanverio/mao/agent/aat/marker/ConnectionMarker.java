/*
 * Declares an empty interface with no methods, so it can only tag implementing types.
 */
package com.lanverio.mao.agent.aat.marker;

public interface ConnectionMarker
{
}
