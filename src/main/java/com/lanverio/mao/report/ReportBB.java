/*
 * Holds one record's cell, mode, usage and error fields, filled through the setters. report()
 * queues the record with AnalyticsReporter and, when dispatch is true, then calls
 * logDispatchStatus. toString comma-joins the fields in a fixed order, starting with the version.
 */
package com.lanverio.mao.report;

public class ReportBB {
	public static final String VERSION = "1.4";
	public String reportVersion = VERSION;
	public String cellType;
	public String cellId;
	public String mobileType;
	public String BBMode;
	public int serviceType;
	public boolean allowBB;
	public int BBUsedCount;
	public int errorCode;
	/**
	 * Package-private, unlike the other fields, so outside the package it is reached only through
	 * its setter.
	 */
	String playAppPackageName;
	
	public void setCellType(String cellType) {
		this.cellType = cellType;
	}
	public void setCellId(String cellId) {
		this.cellId = cellId;
	}
	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public void setBBMode(String BBMode) {
		this.BBMode = BBMode;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public void setAllowBB(boolean allowBB) {
		this.allowBB = allowBB;
	}
	public void setBBUsedCount(int BBUsedCount) {
		this.BBUsedCount = BBUsedCount;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setPlayAppPackageName(String playAppPackageName) {
		this.playAppPackageName = playAppPackageName;
	}
	/**
	 * The record is added before the dispatch status is logged. With dispatch false it is only
	 * queued.
	 */
	public void report(boolean dispatch) {
		AnalyticsReporter.addBmReport(this);
		if(dispatch) {
			AnalyticsReporter.logDispatchStatus();
		}
	}
	/**
	 * serviceType is printed after errorCode rather than in declaration order, and the last field
	 * is playAppPackageName.
	 */
	public String toString() {
		return reportVersion + "," + cellType + "," + cellId + "," + mobileType + "," + BBMode + "," + allowBB + "," + BBUsedCount + "," + errorCode + "," + serviceType + "," + playAppPackageName;
	}
}
