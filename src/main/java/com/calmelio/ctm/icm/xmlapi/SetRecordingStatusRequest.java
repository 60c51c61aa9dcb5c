/*
 * Builds a Set_Recording_Status_Request. The setters and addParameter collect the values, and
 * getMessageBody checks them and writes a RecordingStatus block through the inherited
 * m_RequestBuilder before handing off to the parent for the bytes.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.scopia.Request;

import java.util.LinkedList;

public class SetRecordingStatusRequest extends Request {
	
	private String dialNumber,confGID,organization;
	private RecordingStatusCode status;
	private LinkedList<String> parameters; 

	public SetRecordingStatusRequest() {
		super();
		setMessageName(SET_RECORDING_STATUS_REQUEST);
	}

	/**
	 * Keeps parameters in insertion order, including duplicates, and creates the list on first
	 * use.
	 */
	public void addParameter(String param) {
		if (null == parameters)
			parameters = new LinkedList<String>();
		parameters.add(param);
	}
	
	public void setDialNumber(String sDialNumber) {
		dialNumber = sDialNumber;
	}

	public void setConfGID(String sConfGID) {
		confGID = sConfGID;
	}
	
	public void setOrganization(String sOrganization) {
		organization = sOrganization;
	}
	
	public void setStatus(RecordingStatusCode status) {
		this.status = status;
	}
	
	/**
	 * Throws IllegalStateException before writing anything unless a conference GID or a dial
	 * number is set. It checks the identifiers first and the status second. The dial number is
	 * written under ConfId. The status is written as its enum constant name, for example
	 * RECORDING_STARTED, followed by one Param node for each parameter.
	 */
	protected byte[] getMessageBody() {		
		if (null != confGID || null != dialNumber) {
			if (null != status) {
				if (null != organization)
					m_RequestBuilder.writeNode(ORGANIZATION, organization);
				
				m_RequestBuilder.openNode(RECORDINGSTATUS);		
				
				if (null != dialNumber)
					m_RequestBuilder.writeNode(CONFID, dialNumber);
				
				if (null != confGID)
					m_RequestBuilder.writeNode(CONFGID, confGID);
				
				m_RequestBuilder.writeNode(STATUS, status.toString());
				
				if (null != parameters) {
					for (String param : parameters)
						m_RequestBuilder.writeNode(PARAM, param);
				}
				
				m_RequestBuilder.closeNode(RECORDINGSTATUS);
			} else
				throw new IllegalStateException("Status code must be set before converting request to the byte array");
		} else
			throw new IllegalStateException("Either conference ID or dial number must be set before converting request to the byte array");
		return super.getMessageBody();
	}
}
