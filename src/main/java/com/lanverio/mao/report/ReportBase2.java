/*
 * Holds the header shared by reports: report version, agent version, session id, event time and
 * event code. Each getter and setter wraps one field directly. The class is Serializable because
 * SessionReporter2 deep-copies reports through Java serialization, so serialVersionUID must stay
 * fixed for copies to read back.
 */
package com.lanverio.mao.report;

import java.io.Serializable;

public class ReportBase2 implements Serializable {
	
	public static final String VERSION = "v1.1";
	
	private static final long serialVersionUID = 6731571288938262038L;
	/**
	 * The string fields start empty rather than null, so toString prints nothing for a field that
	 * was never set.
	 */
	private String reportVer = "";
	private String agentVer = "";
	private String sessionID = "";
	private long evtTime;
	private int evtCode;

	public String toString() {
		// The order differs from field order: version, time, code, session, agent. A fresh object
		// with only the version set prints v1.1,0,0,,
		return this.reportVer + "," + this.evtTime + "," + this.evtCode + "," + this.sessionID + "," + this.agentVer;
	}
	
	public String getConfSessionID()						{		return this.sessionID;		}
	public void setConfSessionID(String sessionID)			{		this.sessionID = sessionID;	}

	public String getConfReportVersion()					{		return this.reportVer;			}
	public void setConfReportVersion(String reportVer)	{		this.reportVer = reportVer;		}

	public String getConfAgentVersion()					{		return this.agentVer;				}
	public void setConfAgentVersion(String agentVer)	{		this.agentVer = agentVer;		}

	public long getConfUnixTime()							{		return this.evtTime;		}
	public void setConfUnixTime(long evtTime)				{		this.evtTime = evtTime;		}

	public int getConfEventCode()							{		return this.evtCode;		}
	public void setConfEventCode(int evtCode)				{		this.evtCode = evtCode;		}

}
