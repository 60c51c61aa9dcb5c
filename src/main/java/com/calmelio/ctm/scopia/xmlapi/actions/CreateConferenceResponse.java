package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class CreateConferenceResponse extends Response
{
	private String m_sConfGID;
	
	public CreateConferenceResponse() { super(); }
	
	/**
	 * Only ConfGID is stored; if it occurs more than once, the last value wins.
	 */
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID"))
			m_sConfGID = value;
		
		// we are not interested in the rest of the nodes
	}
	
	public String getConfGID()
	{
		return m_sConfGID;
	}
}
