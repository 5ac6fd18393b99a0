package com.lanverio.mao.ui2.myfi;

/**
 * myfi 마커 interface
 *
 */
public interface MyfiMarker {

}
