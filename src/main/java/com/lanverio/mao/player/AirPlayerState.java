package com.lanverio.mao.player;

/**
 * Like VideoPlayerState but with END added. ERROR comes first, so its ordinal is zero.
 */
enum AirPlayerState {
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
	PLAYBACK_COMPLETED,
	
	/** Player released. */
	END
}
