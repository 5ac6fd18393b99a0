package com.lanverio.mao.report;

/**
 * Holds the fields of a debug report. Strings default to "" and numbers to 0, so toString prints
 * "null" only where a setter was given null.
 */
public class DebugReport {

	/**
	 * Defaults to "", not VERSION; the caller must set it. It is not part of toString.
	 */
	private String reportVersion = "";
	private long dbgCode = 0;
	private String time = "";
	private String phoneNumber = "";
	private String androidID = "";
	private String operatorName = "";
	private String operator = "";
	private String model = "";
	private String aat = "";
	private String api = "";
	private String battery = "";
	private String memory = "";
	private String message = "";
	private String service = "";
	private String packageName = "";
	private int aatVerCode = 0;

	private String osver = "";
	private int sdkver = 0;
	private int dbgmail_flag = 0;

	public static final String VERSION = "1.3";

	/**
	 * Values are joined with plain commas and no escaping. A comma inside message, model or any
	 * other field shifts every later column.
	 */
	public String toString() {
		return time + "," + phoneNumber + "," + androidID + "," + operatorName
				+ "," + operator + "," + model + "," + aat + "," + api + ","
				+ battery + "," + memory + "," + message + "," + service + "," +
				packageName + "," + aatVerCode + "," + dbgCode + "," + osver + "," + sdkver + "," + dbgmail_flag;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the aatVerCode
	 */
	public int getAatVersionCode() {
		return aatVerCode;
	}

	/**
	 * @param aatVerCode the aatVerCode to set
	 */
	public void setAatVersionCode(int aatVerCode) {
		this.aatVerCode = aatVerCode;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @return the androidID
	 */
	public String getAndroidID() {
		return androidID;
	}

	/**
	 * @param androidID
	 *            the androidID to set
	 */
	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	/**
	 * @return the operatorName
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * @param operatorName
	 *            the operatorName to set
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * @param operator
	 *            the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * @return the aat
	 */
	public String getAat() {
		return aat;
	}

	/**
	 * @param aat
	 *            the aat to set
	 */
	public void setAat(String aat) {
		this.aat = aat;
	}

	/**
	 * @return the api
	 */
	public String getApi() {
		return api;
	}

	/**
	 * @param api
	 *            the api to set
	 */
	public void setApi(String api) {
		this.api = api;
	}

	/**
	 * @return the battery
	 */
	public String getBattery() {
		return battery;
	}

	/**
	 * @param battery
	 *            the battery to set
	 */
	public void setBattery(String battery) {
		this.battery = battery;
	}

	/**
	 * @return the memory
	 */
	public String getMemory() {
		return memory;
	}

	/**
	 * @param memory
	 *            the memory to set
	 */
	public void setMemory(String memory) {
		this.memory = memory;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}

	/**
	 * @param service
	 *            the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * @return the debugCode
	 */
	public long getDebugCode() {
		return this.dbgCode;
	}

	/**
	 * @param dbgCode
	 *            the debugCode to set
	 */
	public void setDebugCode(long dbgCode) {
		this.dbgCode = dbgCode;
	}

	/**
	 * @return the reportVersion
	 */
	public String getReportVersion() {
		return reportVersion;
	}

	/**
	 * @param reportVersion
	 *            the reportVersion to set
	 */
	public void setReportVersion(String reportVersion) {
		this.reportVersion = reportVersion;
	}


	/**
	 * osver, sdkver and dbgmail_flag come last in toString, after dbgCode.
	 */
	public void setOsVer(String osver) {
		this.osver = osver;
	}

	public String getOsVer() {
		return osver;
	}

	public void setSdkVer(int sdkver) {
		this.sdkver = sdkver;
	}

	public int getSdkVer() {
		return sdkver;
	}

	public void setDbgMailFlag(int dbgmail_flag) {
		this.dbgmail_flag = dbgmail_flag;
	}

	public int getDbgMailFlag()
	{
		return dbgmail_flag;
	}
}
