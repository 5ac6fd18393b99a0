/*
 * Five analysis levels; CarrotUI starts its analysisResult field at NotAnalysis.
 */
package com.lanverio.cleanwifi.ui;

public enum AnalysisResult {
	Serious,	
	Warning,	
	Normal,	
	Enough,	
	NotAnalysis
}
