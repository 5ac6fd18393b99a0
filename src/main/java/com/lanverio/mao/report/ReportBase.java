package com.lanverio.mao.report;

import java.io.Serializable;

/**
 * 리포트 실제 object
 */

public class ReportBase implements Serializable {

	/**
	 * Fixed so that serialized data stays readable while the fields stay compatible. Changing it
	 * makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1854709277701699983L;

	/**
	 * Strings start as "" and confUnixTime as 0, so an unset report still prints four columns.
	 */
	private String confReportVersion = "";
	private String confAgentVersion = "";
	private long confUnixTime;
	private String confOperator = "";

	/**
	 * Not assigned to confReportVersion here. The caller must pass it to setConfReportVersion.
	 */
	public static final String VERSION = "v2.8";

	/**
	 * Four comma-separated values in fixed order.
	 */
	public String toString() {
		return confReportVersion + "," + confAgentVersion + "," + confUnixTime
				+ "," + confOperator ;
	}

	/**
	 * @return the reportVersion
	 */
	public String getConfReportVersion() {
		return confReportVersion;
	}

	/**
	 * @param confReportVersion
	 *            the reportVersion to set
	 */
	public void setConfReportVersion(String confReportVersion) {
		this.confReportVersion = confReportVersion;
	}

	/**
	 * @return the confAgentVersion
	 */
	public String getConfAgentVersion() {
		return confAgentVersion;
	}

	/**
	 * @param confAgentVersion
	 *            the confAgentVersion to set
	 */
	public void setConfAgentVersion(String confAgentVersion) {
		this.confAgentVersion = confAgentVersion;
	}

	/**
	 * @return the unixTime
	 */
	public long getConfUnixTime() {
		return confUnixTime;
	}

	/**
	 * @param confUnixTime
	 *            the unixTime to set
	 */
	public void setConfUnixTime(long confUnixTime) {
		this.confUnixTime = confUnixTime;
	}

	/**
	 * @return the operator
	 */
	public String getConfOperator() {
		return confOperator;
	}

	/**
	 * @param confOperator
	 *            the operator to set
	 */
	public void setConfOperator(String confOperator) {
		this.confOperator = confOperator;
	}
}
