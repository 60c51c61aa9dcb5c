package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class ParticipantSetOutLayoutResponse extends Response
{
	private String m_sConfGID;
	
	public ParticipantSetOutLayoutResponse() { super(); }
	
	public String getConfGID()
	{
		return m_sConfGID;
	}
	
	/**
	 * Only ConfGID is stored; a later ConfGID node overwrites an earlier one.
	 */
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID"))
			m_sConfGID = value;
		
		// we are not interested in the rest of the nodes
	}
}
