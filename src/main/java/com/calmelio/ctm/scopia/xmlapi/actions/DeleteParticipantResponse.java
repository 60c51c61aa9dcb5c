/*
 * Parses a delete-participant response and keeps only the ConfGID value; every other node is
 * ignored, and getConfGID returns null if no ConfGID node was seen.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class DeleteParticipantResponse extends Response
{
	private String m_sConfGID;
	
	public DeleteParticipantResponse() { super(); }
	
	public String getConfGID()
	{
		return m_sConfGID;
	}
	
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID"))
			m_sConfGID = value;
	}
}
