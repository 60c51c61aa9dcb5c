/*
 * Pulls the conference global ID out of the name lookup response and ignores every other node.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class GetConfGIDByNameResponse extends Response
{
	private String m_sConfGID;

	public String getConfGID()
	{
		return m_sConfGID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		// Later ConfGID nodes overwrite earlier ones.
		if(name.equals("ConfGID"))
			m_sConfGID = value;
	}
}
