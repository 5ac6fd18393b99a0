/*
 * Read-only playback queries a controller can put to a player: duration, position, buffer
 * percentage, playing status, and which controls apply.
 */
package com.lanverio.mao.player;

public abstract interface PlayerControl {
  public abstract int getDuration();

  public abstract int getCurrentPosition();
  
  public abstract int getBufferPercentage();

  public abstract boolean isPlaying();

  public abstract boolean canPause();

  public abstract boolean canSeekBackward();

  public abstract boolean canSeekForward();
}
