package com.lanverio.mao.report;

/**
 * A debug report with the classification fields DebugReporter.reportDebug fills: codes, section,
 * label, type, release type and description. Strings default to "" and numbers to 0, as in
 * DebugReport.
 */
public class DebugReportX extends DebugReport {

	private int code = 0;
	private int subCode = 0;
	private String section = "";
	private String subSection = "";
	private String label = "";
	private String subLabel = "";
	private String releaseType = "";
	private int type = 0;
	private String description = "";

	/**
	 * DebugReport's columns followed by the fields of this class, joined with plain commas.
	 */
	public String toString() {
		return super.toString() + "," + code + "," + subCode + "," + section + "," + subSection + ","
				+ label + "," + subLabel + "," + type + "," + releaseType + "," + description;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setSubCode(int subCode) {
		this.subCode = subCode;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSubSection(String subSection) {
		this.subSection = subSection;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
