/*
 * Parses the set-in-layout response, keeping the ConfGID value and ignoring other nodes;
 * getConfGID returns null if none arrived.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class ParticipantSetInLayoutResponse extends Response
{
	private String confGID;

	public ParticipantSetInLayoutResponse() { super(); }

	public String getConfGID()
	{
		return confGID;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if (name.equals("ConfGID"))
			confGID = value;
	}
}
