/*
 * Builds a conference lock request, sent as Freeze_Conference_Request, whose ConfGID and FreezeOn
 * nodes appear in call order.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class LockConferenceRequest extends Request
{
	public LockConferenceRequest()
	{
		super();
		setMessageName("Freeze_Conference_Request");
	}

	/**
	 * Writes ConfGID before FreezeOn.
	 */
	public LockConferenceRequest(String confGID, boolean lock)
	{
		this();
		
		setConfGID(confGID);
		setLock(lock);
	}

	public void setConfGID(String confGID)
	{
		m_RequestBuilder.writeNode("ConfGID", confGID); 	
	}
	
	public void setLock(boolean lock)
	{
		m_RequestBuilder.writeNode("FreezeOn", lock);
	}
}
