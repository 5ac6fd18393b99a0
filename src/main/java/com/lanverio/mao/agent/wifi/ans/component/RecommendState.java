/*
 * Two constants, RECOMMEND_NONE and RECOMMEND, with no fields or methods.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public enum RecommendState {
	RECOMMEND_NONE,

	RECOMMEND;
}
