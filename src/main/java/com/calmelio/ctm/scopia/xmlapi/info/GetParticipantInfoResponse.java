/*
 * Reads a participant information response into one ParticipantInfo created at construction. Every
 * node except the last-block flag is handed to it along with its parent path.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.ParticipantInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class GetParticipantInfoResponse extends Response
{
	protected ParticipantInfo	m_Participant;

	public GetParticipantInfoResponse()
	{
		super();
		m_Participant = createParticipantInfo();
	}

	public ParticipantInfo getParticipantInfo()
	{
		return m_Participant;
	}

	/**
	 * Called from the constructor, so an override can return a ParticipantInfo subtype but does
	 * not yet see subclass field values.
	 */
	protected ParticipantInfo createParticipantInfo()
	{
		return new ParticipantInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("IsLastResponseBlock"))
			setComplete(StringUtils.getBooleanFromString(value));
		else
			m_Participant.setProperty(name, value, parents);
	}
}
