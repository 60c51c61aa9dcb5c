/*
 * Builds an invite request holding a list of Invite_Part entries. Each setDialString call starts a
 * new entry, and the name, protocol and call-rate setters write into whichever entry is open.
 * m_bEmtpy tracks whether the list has been opened.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class InviteParticipantRequest extends Request
{
	private boolean m_bEmtpy = true;
	
	public InviteParticipantRequest()
	{
		super();
		setMessageName("Invite_Participant_Request");
	}
	
	public void setConfGID(String confGID)
	{
		m_RequestBuilder.writeNode("ConfGID", confGID); 
	}
	
	/**
	 * For two dial strings the builder receives: open list, open part, DialStr, close part, open
	 * part, DialStr. toByteArray then adds the final part and list closes.
	 */
	public void setDialString(String dialStr)
	{
		if (m_bEmtpy)
        {
            m_RequestBuilder.openNode("Invite_Part_List");
            m_bEmtpy = false;
        }
        else
            m_RequestBuilder.closeNode("Invite_Part");
        
        m_RequestBuilder.openNode("Invite_Part");
        m_RequestBuilder.writeNode("DialStr", dialStr);
	}
	
	public void setName(String sName)
	{
		m_RequestBuilder.writeNode("PartName", sName);
	}
	
	public void setProtocol(String sProtocol)
	{
		m_RequestBuilder.writeNode("ProtocolType", sProtocol);
	}
		
	public void setPrefCallRate(String sCallRate)
	{
		m_RequestBuilder.writeNode("PrefCallRate", sCallRate);
	}
	
	/**
	 * If no dial string was ever set, nothing was opened, so nothing is closed.
	 */
	public byte[] toByteArray()
    {
		if (null == m_Message && false == m_bEmtpy)
        {
			m_RequestBuilder.closeNode("Invite_Part");
			m_RequestBuilder.closeNode("Invite_Part_List");
        }
		return super.toByteArray();
	}
}
