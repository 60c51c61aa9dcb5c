/*
 * Builds a Retrieve_Conference_Request: the setters hold a dial number, an organization and a
 * full-layout flag, and getMessageBody writes them through the inherited m_RequestBuilder before
 * handing off to the parent for the bytes.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.scopia.Request;

public class RetrieveConferenceRequest extends Request {
	
	private String dialNumber;
	private String organization;
	private boolean isFullLayoutDataRequired;
	
	public RetrieveConferenceRequest() {
		super();
		setMessageName(RETRIEVE_CONFERENCE_REQUEST);
	}
	
	public void setDialNumber(String sDialNumber) {
		dialNumber = sDialNumber;
	}

	public void setFullLayoutDataRequired(boolean bFullLayoutDataRequired) {
		this.isFullLayoutDataRequired = bFullLayoutDataRequired;
	}
	
	public void setOrganization(String sOrganization) {
		organization = sOrganization;
	}
	
	/**
	 * Nodes go out as Organization, then DialableNumber, then FullLayoutDataRequired as true only
	 * when the flag is set. A null dial number throws IllegalStateException, but any Organization
	 * node has already been written by then.
	 */
	protected byte[] getMessageBody() {		
		if (null != organization)
			m_RequestBuilder.writeNode(ORGANIZATION, organization);
		
		if (null != dialNumber) {
			m_RequestBuilder.writeNode(DIALABLENUMBER, dialNumber);
			if (isFullLayoutDataRequired) {
				m_RequestBuilder.writeNode(FULLLAYOUTDATAREQUIRED, true);
			}
		} else
			throw new IllegalStateException("Conference dial number must be set before converting request to the byte array");
		return super.getMessageBody();
	}
}
