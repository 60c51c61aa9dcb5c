/*
 * Parses an invite-participant response but keeps none of its node values.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class InviteParticipantResponse extends Response
{
	public InviteParticipantResponse() { super(); }

	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents)
	{
	}
}
