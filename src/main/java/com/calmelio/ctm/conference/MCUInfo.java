/*
 * Serializable holder for one MCU's address, name, version and master or slave role, filled
 * through setters; the no-argument constructor leaves all four fields null and the one-argument
 * constructor sets only the address.
 */
package com.calmelio.ctm.conference;

import java.io.Serializable;

/**
 * Information about an MCU that hosts (part of) a conference.
 */
public class MCUInfo implements Serializable
{
	private static final long	serialVersionUID	= 2946381753184229071L;

	public static enum MCUType
	{
		MASTER, SLAVE;
	}

	private String	m_Address;
	private String	m_Name;
	private String	m_Version;
	/**
	 * Null until setType is called, since neither constructor sets it.
	 */
	private MCUType	m_Type;

	public MCUInfo()
	{
	}

	public MCUInfo(String address)
	{
		m_Address = address;
	}

	public String getAddress()
	{
		return m_Address;
	}

	public void setAddress(String address)
	{
		m_Address = address;
	}

	public String getName()
	{
		return m_Name;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public String getVersion()
	{
		return m_Version;
	}

	public void setVersion(String version)
	{
		m_Version = version;
	}

	public MCUType getType()
	{
		return m_Type;
	}

	public void setType(MCUType type)
	{
		m_Type = type;
	}
}
