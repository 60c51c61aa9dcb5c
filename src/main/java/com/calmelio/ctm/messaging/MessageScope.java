package com.calmelio.ctm.messaging;

/**
 * Scope of a server message: its identifier (GLOBAL or CONFERENCE) and value.
 */
public class MessageScope implements ServerMessage.Scope
{
	private final String	m_ID;
	private final String	m_Value;

	public MessageScope(String id, String value)
	{
		m_ID = id;
		m_Value = value;
	}

	public String getID()
	{
		return m_ID;
	}

	public String getValue()
	{
		return m_Value;
	}
}
