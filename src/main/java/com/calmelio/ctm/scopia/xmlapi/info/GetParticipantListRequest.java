package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetParticipantListRequest extends Request
{

	public GetParticipantListRequest()
	{
		// Only sets the message name; no elements are written.
		setMessageName("Get_Participant_List_Request");
	}

	public GetParticipantListRequest(String confGID)
	{
		this();
		setConfGID(confGID);
		// This constructor writes GetExtendedInfo explicitly as false.
		setGetExtendedInfo(false);
	}

	/**
	 * The timing of this information used for the most recent response
	 */
	public void setSnapshotValue(int value)
	{
		m_RequestBuilder.writeNode("SnapShotValue", value);
	}

	/**
	 * Sets the conference global id
	 */
	public void setConfGID(String confGID)
	{
		m_RequestBuilder.writeNode("ConfGID", confGID);
	}

	/**
	 * Optional<br>
	 * A Boolean parameter<br>
	 * Whether the response should contain extended participant information.
	 */
	public void setGetExtendedInfo(boolean getExtendedInfo)
	{
		m_RequestBuilder.writeNode("GetExtendedInfo", getExtendedInfo);
	}
}
