/*
 * Builds the UTF-8 XML body of outgoing recording notifications from whichever payload a subclass
 * has set: a full recording, a recording ID with optional meeting, organization, reason and
 * details, or a recorder configuration. Subclasses set the message name and make public only the
 * setters their message needs. getMessageBody writes the first payload present, checked in that
 * order. Each setter also nulls the inherited m_Message field whenever it is non-null.
 */
package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;

public abstract class AbstractRecordingNotification extends AbstractOutgoingXMLMessage {

	private IRecordedMeeting m_RecordingInfo;
	private IRecorderConfig m_Config;
	private String m_sRecordingID;
	private String m_sMeetingID;
	private String m_sOrganizationID;
	private String m_sReason;
	private String m_sDetails;

	/**
	 * Every subclass shares the Notification message type, and each sets its own message name.
	 */
	protected AbstractRecordingNotification() {
		setMessageType(XmlUtils.MessageType.Notification);
	}
	
	@Override
	protected byte[] getMessageBody() {
		XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(m_sLineSeparator);
		// Recording info wins over a recording ID, which wins over a config; with both info and an
		// ID set, only the recording properties are written.
		if (m_RecordingInfo != null) {
			// Recording_Started_Notification, Recording_Updated_Notification, Recording_Finished_Notification
			Helper.writeRecordingProperties(m_RecordingInfo, xml);
		} else if (m_sRecordingID != null) {
			// Recording_Failed_Notification, Recording_Deleted_Notification
			xml.writeNode("RecordingID", m_sRecordingID);
			if (null != m_sMeetingID) {
				xml.writeNode("MeetingID", m_sMeetingID);
			}
			if (null != m_sOrganizationID) {
				xml.writeNode("OrganizationID", m_sOrganizationID);
			}
			// Details are written only together with a reason, so details set without a reason are
			// dropped from the body.
			if (null != m_sReason) {
				// Recording_Failed_Notification
				xml.writeNode("Reason", m_sReason);
				if (null != m_sDetails) {
					xml.writeNode("Details", m_sDetails);
				}
			}
		} else if (null != m_Config) {
			// Recorder_Config_Changed_Notification
			Helper.writeRecorderConfigProperties(m_Config, xml);
		} else {
			// With no payload set, building fails here instead of producing an empty body.
			throw new IllegalStateException("Either recording info or recording ID or recorder config must be set before converting message to a byte array");
		}
		// The platform always supports UTF-8, so this catch only wraps the checked exception that
		// getBytes declares.
		try {
			return xml.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unexpected error", e);
		}
	}

	protected void setDetails(String sDetails) {
		m_sDetails = sDetails;
		// Same pattern in every setter below: a change to any payload field drops m_Message.
		if (null != m_Message) m_Message = null;
	}
	
	protected void setMeetingID(String sMeetingID) {
		m_sMeetingID = sMeetingID;
		if (null != m_Message) m_Message = null;
	}

	protected void setOrganizationID(String sOrganizationID) {
		m_sOrganizationID = sOrganizationID;
		if (null != m_Message) m_Message = null;
	}
	
	protected void setReason(String sReason) {
		m_sReason = sReason;
		if (null != m_Message) m_Message = null;
	}
	
	protected void setRecordingID(String sRecordingID) {
		m_sRecordingID = sRecordingID;
		if (null != m_Message) m_Message = null;
	}

	protected void setRecordingInfo(IRecordedMeeting recordingInfo) {
		m_RecordingInfo = recordingInfo;
		if (null != m_Message) m_Message = null;
	}

	protected void setRecorderConfig(IRecorderConfig config) {
		m_Config = config;
		if (null != m_Message) m_Message = null;
	}

}
