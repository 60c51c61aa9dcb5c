package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetConferenceInfoRequest extends Request
{

	public GetConferenceInfoRequest()
	{
		super();
		setMessageName("Get_Conference_Info_Request");
	}

	/**
	 * Sets the conference global id
	 */
	public void setConfGID(String sConfGID)
	{
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
	}

	/**
	 * The timing of this conference’s snapshot of information used for the response.
	 */
	public void setSnapshotValue(int value)
	{
		// Always written, zero and negatives included; the video-info request instead leaves out
		// non-positive values.
		m_RequestBuilder.writeNode("SnapShotValue", value);
	}
}
