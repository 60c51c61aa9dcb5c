/*
 * Parses a recording failure notification: top-level MeetingID, OrganizationID, Reason and Details
 * go to fields of their own, and any other top-level element goes to the base class, which keeps
 * RecordingID. The cause is not parsed; it is set separately through setCause.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

import java.util.LinkedList;
import java.util.logging.Logger;

public class RecordingFailedNotification extends AbstractRecordingNotification {
	private String m_sMeetingID;

	private String m_sOrganizationID;

	private String m_sReason;

	private String m_sDetails;

	private Throwable m_Error;

	public String getMeetingID() {
		return m_sMeetingID;
	}

	public String getOrganizationID() {
		return m_sOrganizationID;
	}

	public String getReason() {
		return m_sReason;
	}

	public String getDetails() {
		return m_sDetails;
	}

	public Throwable getCause() {
		return m_Error;
	}

	@Override
	public String getRecordingID() {
		// Comes from the top-level RecordingID value, not from a Recording element.
		return m_sRecordingID;
	}

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (sName.equals("MeetingID")) {
				m_sMeetingID = sValue;
			} else if (sName.equals("OrganizationID")) {
				m_sOrganizationID = sValue;
			} else if (sName.equals("Reason")) {
				m_sReason = sValue;
			} else if (sName.equals("Details")) {
				m_sDetails = sValue;
			} else {
				super.processElement(sName, sValue, parents);
			}
		} else {
			// Every nested element is logged and none reaches the base class, so no
			// RecordedMeeting is filled for this notice.
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
		}
	}

	public void setCause(Throwable error) {
		m_Error = error;
	}
}
