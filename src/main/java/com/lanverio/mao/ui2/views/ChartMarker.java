/*
 * Declares an empty interface with no members, so implementing it adds no behaviour.
 */
package com.lanverio.mao.ui2.views;

public interface ChartMarker {
}
