/*
 * Builds a request releasing conference control, writing ConfGID and ChairID immediately in the
 * order the setters are called.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class ReleaseConferenceControlRequest extends Request
{
	public ReleaseConferenceControlRequest()
	{
		super();
		setMessageName("Release_Conference_Control_Request");
	}
	
	public void setConfGID(String sConfGID)
	{
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
	}
	
	public void setChairID(String sChairID)
	{
		m_RequestBuilder.writeNode("ChairID", sChairID);
	}
}
