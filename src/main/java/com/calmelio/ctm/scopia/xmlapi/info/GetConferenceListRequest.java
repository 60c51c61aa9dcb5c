package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetConferenceListRequest extends Request
{

	public GetConferenceListRequest()
	{
		super();
		setMessageName("Get_Conference_List_Request");
	}

	/**
	 * The timing of this information used for the most recent response
	 */
	public void setSnapshotValue(int value)
	{
		// Written on every call, zero included; nothing here restricts the value.
		m_RequestBuilder.writeNode("SnapShotValue", value);
	}
}
