/*
 * Empty interface; PlaybackControls2 keeps a reference of this type.
 */
package com.lanverio.mao.player;

public interface PlaybackListener {
}
