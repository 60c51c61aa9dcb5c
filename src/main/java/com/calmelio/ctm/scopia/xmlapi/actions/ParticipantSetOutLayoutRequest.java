/*
 * Builds a request that takes participants out of a layout. Each participant goes in an
 * Out_Layout_Part entry that setParticipantID starts inside Out_Layout_Part_List. m_bEmtpy records
 * whether the list is open, and toByteArray closes the last entry and the list.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class ParticipantSetOutLayoutRequest extends Request
{
	private boolean m_bEmtpy = true;
	
	public ParticipantSetOutLayoutRequest()
	{
		super();
		setMessageName("Participant_Set_Out_Layout_Request");
	}
	
	public void setConfGID(String sConfGID)
	{
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
	}
	
	/**
	 * After the first call, each call closes the previous entry before opening the next one.
	 */
	public void setParticipantID(String sPID)
	{
		if (m_bEmtpy)
		{
			m_RequestBuilder.openNode("Out_Layout_Part_List");
			m_bEmtpy = false;
		}
		else
			m_RequestBuilder.closeNode("Out_Layout_Part");

		m_RequestBuilder.openNode("Out_Layout_Part");
		m_RequestBuilder.writeNode("PID", sPID);
	}
	
	/**
	 * LID, LayoutType and VideoOutputID go into whichever entry is open, or before the list if no
	 * participant has been set yet.
	 */
	public void setLayoutID(String sLID)
	{
		m_RequestBuilder.writeNode("LID", sLID);
	}
	
	public void setLayoutType(String sType)
	{
		m_RequestBuilder.writeNode("LayoutType", sType);
	}
	
	public void setVideoOutputID(String sID)
	{
		m_RequestBuilder.writeNode("VideoOutputID", sID);
	}
	
	public byte[] toByteArray()
    {
		if (null == m_Message && false == m_bEmtpy)
        {
			m_RequestBuilder.closeNode("Out_Layout_Part");
			m_RequestBuilder.closeNode("Out_Layout_Part_List");
        }
		return super.toByteArray();
	}
}
