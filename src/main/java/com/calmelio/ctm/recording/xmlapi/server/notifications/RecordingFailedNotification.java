/*
 * Reports a failed recording by ID, with optional meeting, organization, reason and details, each
 * through its own public setter. The inherited builder writes Details only when a Reason is also
 * set.
 */
package com.calmelio.ctm.recording.xmlapi.server.notifications;

public class RecordingFailedNotification extends AbstractRecordingNotification {

    public RecordingFailedNotification() {
        m_sMessageName = "Recording_Failed_Notification";
    }
    
	@Override
	public void setDetails(String sDetails) {
		super.setDetails(sDetails);
	}
	
	@Override
	public void setMeetingID(String sMeetingID) {
		super.setMeetingID(sMeetingID);
	}

	@Override
	public void setOrganizationID(String sOrganizationID) {
		super.setOrganizationID(sOrganizationID);
	}
	
	@Override
	public void setReason(String sReason) {
		super.setReason(sReason);
	}
	
	@Override
	public void setRecordingID(String sRecordingID) {
		super.setRecordingID(sRecordingID);
	}

}
