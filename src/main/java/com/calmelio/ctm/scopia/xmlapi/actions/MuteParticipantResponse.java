package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class MuteParticipantResponse extends Response
{
	public MuteParticipantResponse() { super(); }

	/**
	 * Keeps no state and adds no getters to Response.
	 */
	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents)
	{
		//values returned by a mute participant request are not kept
	}
}
