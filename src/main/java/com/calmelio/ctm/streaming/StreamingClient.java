/*
 * Mutable IStreamingClient filled through setters after construction; each getter returns null
 * until its matching setter has run.
 */
package com.calmelio.ctm.streaming;

public class StreamingClient implements IStreamingClient {
	private String m_sAddress;
	private String m_sMeetingID;
	
	public void setClientAddress(String sAddress) {
		m_sAddress = sAddress;
	}
	
	public void setMeetingID(String sMeetingID) {
		m_sMeetingID = sMeetingID;
	}
	
	public String getClientAddress() {
		return m_sAddress;
	}

	public String getMeetingID() {
		return m_sMeetingID;
	}
}
