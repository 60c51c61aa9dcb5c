/*
 * Builds a Set_Layout_Request message; each setter writes its node into the inherited request
 * builder at the moment it is called.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

public class SetLayoutRequest extends AbstractConferenceRequest
{
	//---------------------------------------------------------------------------
	public SetLayoutRequest()
	{
		setMessageName("Set_Layout_Request");
	}
	
	public void setLID(String sLID)
	{
		m_RequestBuilder.writeNode("LID", sLID);
	}
	
	public void setVideoGeometryIndex(int iIndex)
	{
		m_RequestBuilder.writeNode("VideoGeometryIndex", iIndex);
	}
}
