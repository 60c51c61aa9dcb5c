/*
 * Builds the UTF-8 XML body of responses to recording requests: each body starts with RequestID
 * and ReturnValue, followed by at most one payload. The two constructor flags choose a
 * Recording_List or Category_List wrapper; otherwise the first non-null of recording info,
 * recording ID, config, license, status and ticket is written. Subclasses fix the message name and
 * make public the setters for their payload. Callers must set a positive request ID and a return
 * value before the body is built.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public abstract class AbstractRecordingResponse extends AbstractOutgoingXMLMessage {

	private XMLAPIConstants.ReturnValue m_ReturnValue;
	private int m_iRequestID;
	private LinkedList<IRecordedMeeting> m_RecordingInfo;
	private LinkedList<String> m_RecordingCategories;
	private String m_sRecordingID;
	private boolean m_bRecordingList;
	private boolean m_bCategoryList;
	private IRecorderConfig m_Config;
	private IRecorderLicense m_License;
	private IRecorderStatus m_Status;
	private String m_sTicket;

	/**
	 * bRecordingList takes precedence over bCategoryList, and with both false a single payload
	 * item is written; every subclass shown passes false, false.
	 */
	protected AbstractRecordingResponse(boolean bRecordingList, boolean bCategoryList) {
		setMessageType(XmlUtils.MessageType.Response);
		m_bRecordingList = bRecordingList;
		m_bCategoryList = bCategoryList;
	}
	
	public void setRequestID(int iRequestID) {
		m_iRequestID = iRequestID;
	}

	public void setReturnValue(XMLAPIConstants.ReturnValue returnValue) {
		m_ReturnValue = returnValue;
	}

	protected void addRecordingInfo(IRecordedMeeting recording) {
		// The list is created on the first add, so a null list means nothing was added; each call
		// appends at the end.
		if (null == m_RecordingInfo) m_RecordingInfo = new LinkedList<IRecordedMeeting>();
		m_RecordingInfo.addLast(recording);
	}
	
	protected void addRecordingCategory(String sCategory) {
		if (null == m_RecordingCategories) m_RecordingCategories = new LinkedList<String>();
		m_RecordingCategories.addLast(sCategory);
	}
	
	protected void setRecordingID(String sRecordingID) {
		m_sRecordingID = sRecordingID;
	}
	
	protected void setRecorderConfig(IRecorderConfig config) {
		m_Config = config;
	}
	
	protected void setRecorderLicense(IRecorderLicense license) {
		m_License = license;
	}
	
	protected void setRecorderStatus(IRecorderStatus status) {
		m_Status = status;
	}

	protected void setTicket(String ticket) {
		m_sTicket = ticket;
	}

	@Override
	protected byte[] getMessageBody() {
		// A request ID of 0 or less counts as unset, so the default 0 leads to the final
		// exception; this check runs before the return value check.
		if (m_iRequestID > 0) {
			if (m_ReturnValue != null) {
				XmlBuilder xml = new XmlBuilder();
				xml.setLineSeparator(m_sLineSeparator);
				xml.writeNode("RequestID", m_iRequestID);
				// The return value is written in its toString form.
				xml.writeNode("ReturnValue", m_ReturnValue.toString());
				// List modes always write the wrapper node, so with nothing added the body holds
				// an empty Recording_List.
				if (m_bRecordingList) {
					xml.openNode("Recording_List");
					if (null != m_RecordingInfo) {
						for (IRecordedMeeting recording : m_RecordingInfo) {
							Helper.writeRecordingProperties(recording, xml);
						}
					}
					xml.closeNode();
				} else if (m_bCategoryList) {
					xml.openNode("Category_List");
					if (null != m_RecordingCategories) {
						for (String sCategory : m_RecordingCategories) {
							xml.writeNode("Category", sCategory);
						}
					}
					xml.closeNode();
				} else if (null != m_RecordingInfo) {
					// In single-item mode only the last added recording is written; after adding A
					// and then B, only B appears.
					Helper.writeRecordingProperties(m_RecordingInfo.getLast(), xml);
				} else if (null != m_sRecordingID) {
					xml.writeNode("RecordingID", m_sRecordingID);
				} else if (null != m_Config) {
					Helper.writeRecorderConfigProperties(m_Config, xml);
				} else if (null != m_License) {
					Helper.writeRecorderLicenseProperties(m_License, xml);
				} else if (null != m_Status) {
					Helper.writeRecorderStatusProperties(m_Status, xml);
				} else if (null != m_sTicket) {
					// Generate_Ticket_Response
					xml.writeNode("Ticket", m_sTicket);
				}
				// With no payload set, the body holds only RequestID and ReturnValue, which is all
				// KeepAliveResponse ever sends.
				try {
					return xml.toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Unexpected error", e);
				}
			} else {
				// Reached when the request ID is positive but no return value has been set.
				throw new IllegalStateException("Return value must be set before converting message to a byte array");
			}
		} else {
			throw new IllegalStateException("Request ID must be set before converting message to a byte array");
		}
	}

}
