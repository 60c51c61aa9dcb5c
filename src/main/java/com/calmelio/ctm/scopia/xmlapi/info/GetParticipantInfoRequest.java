package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetParticipantInfoRequest extends Request
{

	public GetParticipantInfoRequest()
	{
		super();
		setMessageName("Get_Participant_Info_Request");
	}

	/**
	 * Sets the conference global id
	 */
	public void setConfGID(String sConfGID)
	{
		// Unlike the video-info request, each setter writes its element when it is called, not at
		// send time.
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
	}

	public void setExtendedInfo(boolean bExtendedInfo)
	{
		m_RequestBuilder.writeNode("GetExtendedInfo", bExtendedInfo);
	}

	public void setPID(String sPID)
	{
		m_RequestBuilder.writeNode("PID", sPID);
	}

	/**
	 * The timing of this conference’s snapshot of information used for
	 * the most recent response.
	 */
	public void setSnapshotValue(int value)
	{
		m_RequestBuilder.writeNode("SnapShotValue", value);
	}
}
