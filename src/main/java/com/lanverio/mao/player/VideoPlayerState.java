package com.lanverio.mao.player;

/**
 * Same states as AirPlayerState without END. ERROR is first, so its ordinal is zero.
 */
enum VideoPlayerState {
	/** Error */
	ERROR,
	
	/** Idle and ready to begin setup */
	IDLE,
	
	/** Initialized but not ready to play yet. */
	PREPARING,

	/** Initialized and ready to start playing. */
	PREPARED,

	/** The player is playing the media. */
	PLAYING,

	/** The player has been paused. */
	PAUSED,

	/** The player has played all the data and reached the end. */
	PLAYBACK_COMPLETED
}
