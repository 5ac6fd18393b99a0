/*
 * Two constants, RECOMMEND_PAUSED_NONE and RECOMMEND_PAUSED, with no fields or methods.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum RecommendPausedState {

	RECOMMEND_PAUSED_NONE,

	RECOMMEND_PAUSED;
}
