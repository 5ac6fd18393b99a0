/*
 * Build variants that AgentConfig.initialize switches on to set feature flags.
 */
package com.lanverio.mao.agent;

public enum BuildType {
	// 내부용
    INTERNAL,
    
    TULAd,
    TULA,
    
    EVALUATION,
    
    // BetaBuild
    BETA, 
    
    COMMERCIAL;
}
