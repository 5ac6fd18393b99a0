/*
 * States the overlay moves between; each one selects what the render loop draws.
 */
package com.lanverio.mao.overlay;

public enum OverlayState {
	SHOW, HIDE, BOOST_START_CALLED, TAP_ME, BOOSTING;
}
