/*
 * Builds a delete-participant request whose PIDs sit inside a Delete_Part_List node. setConfGID
 * opens the list, and either setDisconnectReason or toByteArray closes it.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class DeleteParticipantRequest extends Request
{
	/**
	 * Set once the list is closed, so that toByteArray does not close it again after
	 * setDisconnectReason has done so.
	 */
	private boolean m_bClosed;
	
	public DeleteParticipantRequest()
	{
		super();
		setMessageName("Delete_Part_Request");
	}

	public void setConfGID(String sConfGID)
	{
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
		m_RequestBuilder.openNode("Delete_Part_List");
	}
	
	public void setParticipantID(String sPID)
	{
		m_RequestBuilder.writeNode("PID", sPID);
	}
	
	/**
	 * Closes the list before writing DiscRsn, so this must follow every setParticipantID call.
	 */
	public void setDisconnectReason(String sReason)
	{
		m_RequestBuilder.closeNode("Delete_Part_List");
		m_bClosed = true;
		
		m_RequestBuilder.writeNode("DiscRsn", sReason);
	}

	public byte[] toByteArray()
	{
		if (false == m_bClosed)
		{
			m_RequestBuilder.closeNode("Delete_Part_List");
			m_bClosed = true;
		}
		
		return super.toByteArray();
	}
}
