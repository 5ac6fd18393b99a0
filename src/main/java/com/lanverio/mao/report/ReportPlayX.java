package com.lanverio.mao.report;

// Network Statistics
public class ReportPlayX extends ReportBase2 {
	/**
	 * Serialized instances can only be read back while this value stays the same.
	 */
	private static final long serialVersionUID = 756519630059063938L;

	/**
	 * cellId, ssid, bssid, auth, rshgram and rscode start as null. String concatenation in
	 * toString writes an unset one as the text "null", not as an empty column.
	 */
	private String cellId;
	/**
	 * This connection flag is kept as an int. Nothing here limits it to 0 or 1.
	 */
	private int bwifi = 0;  
	private String ssid;
	private String bssid;
	private String auth;

	private int rqcnt = 0; // the number of HTTP requests in total
	private int rscnt = 0; // the number of HTTP responses in total
	private int rqcellcnt = 0; // the number of HTTP requests via cellular network
	private String rshgram; // string that represents the current histogram for HTTP response
	private float rsavg = 0.0f;
	private String rscode; // String representation of HTTP response code
	private long rqbytes = 0; // the number of transferred bytes through HTTP
	/**
	 * The byte counters are stored independently. Nothing here keeps rqcellbytes at or below
	 * rqbytes, or ties rswifibytes plus rscellbytes to any total.
	 */
	private long rqcellbytes = 0; // part of the number of transferred bytes through cellular network
	private long rswifibytes = 0; // part of the number of transferred bytes through WiFi
	private long rscellbytes = 0; // part of the number of transferred bytes through cellular network
	private int bbcnt = 0;
	private int bbrqcnt = 0;


	@Override
	public String toString() {

		// Adds 17 columns after ReportBase2's, in this order. String values are joined as-is, so a
		// comma in an SSID or in rshgram adds a column. rsavg is printed through Float.toString,
		// for example 0.0f as "0.0".
		String str = super.toString()
				+ "," + cellId
				+ "," + bwifi
				+ "," + ssid
				+ "," + bssid
				+ "," + auth
				+ "," + rqcnt
				+ "," + rscnt
				+ "," + rqcellcnt	
				+ "," + rshgram
				+ "," + rsavg
				+ "," + rscode	
				+ "," + rqbytes
				+ "," + rqcellbytes
				+ "," + rswifibytes	
				+ "," + rscellbytes	
				+ "," + bbcnt
				+ "," + bbrqcnt;

		return str;
	}

	public String getNetCellId() {
		return cellId;
	}
	
	public void setNetCellId(String cellId) {
		this.cellId = cellId;
	}

	public int getNetIsWiFiConnected() {
		return bwifi;
	}

	public void setNetIsWiFiConnected(int bwifi) {
		this.bwifi = bwifi;
	}
	
	public String getNetSSID() {
		return ssid;
	}

	public void setNetSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getNetBSSID() {
		return bssid;
	}

	public void setNetBSSID(String bssid) {
		this.bssid = bssid;
	}

	public String getNetAuthAlgorithm() {
		return auth;
	}

	public void setNetAuthAlgorithm(String auth) {
		this.auth = auth;
	}
	
	
	public int getRqcnt() {
		return rqcnt;
	}
	
	public void setRqcnt(int rqcnt) {
		this.rqcnt = rqcnt;
	}
	
	public int getRscnt() {
		return rscnt;
	}
	
	public void setRscnt(int rscnt) {
		this.rscnt = rscnt;
	}
	
	public int getRqcellcnt() {
		return rqcellcnt;
	}

	public void setRqcellcnt(int rqcellcnt) {
		this.rqcellcnt = rqcellcnt;
	}
	
	public String getRshgram() {
		return rshgram;
	}

	public void setRshgram(String rshgram) {
		this.rshgram = rshgram;
	}
	
	public float getRsavg() {
		return rsavg;
	}

	public void setRsavg(float rsavg) {
		this.rsavg = rsavg;
	}
	
	public String getRscode() {
		return rscode;
	}

	public void setRscode(String rscode) {
		this.rscode = rscode;
	}
	

	public long getTrafficRqbytes() {
		return rqbytes;
	}

	public void setTrafficRqbytes(long rqbytes) {
		this.rqbytes = rqbytes;
	}

	
	public long getTrafficRqcellbytes() {
		return rqcellbytes;
	}

	public void setTrafficRqcellbytes(long rqcellbytes) {
		this.rqcellbytes = rqcellbytes;
	}

	public long getTrafficRswifibytes() {
		return rswifibytes;
	}

	public void setTrafficRswifibytes(long rswifibytes) {
		this.rswifibytes = rswifibytes;
	}

	public long getTrafficRscellbytes() {
		return rscellbytes;
	}

	public void setTrafficRscellbytes(long rscellbytes) {
		this.rscellbytes = rscellbytes;
	}

	public int getBbcnt() {
		return bbcnt;
	}

	public void setBbcnt(int bbcnt) {
		this.bbcnt = bbcnt;
	}

	public int getBbrqcnt() {
		return bbrqcnt;
	}

	public void setBbrqcnt(int bbrqcnt) {
		this.bbrqcnt = bbrqcnt;
	}

}
