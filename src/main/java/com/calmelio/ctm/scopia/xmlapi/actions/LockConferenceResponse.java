/*
 * Parses a lock response and keeps only the ConfGID value; getConfGID returns null when no ConfGID
 * node was seen.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class LockConferenceResponse extends Response
{
	private String m_sConfGID;
	
	public LockConferenceResponse()
	{
		super();
	}
	
	public String getConfGID()
	{
		return m_sConfGID;
	}

	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents)
	{
		if (sName.equals("ConfGID"))
			m_sConfGID = sValue;
	}
}
