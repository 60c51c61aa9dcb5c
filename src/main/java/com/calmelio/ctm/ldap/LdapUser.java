package com.calmelio.ctm.ldap;

import java.util.HashMap;
import java.util.Map;

/**
 * A user read from the directory: its DN as ID, a display name and its attributes.
 */
public class LdapUser implements ILdapUser
{
	private String				m_ID;
	private String				m_Name;
	private Map<String,String>	m_Properties	= new HashMap<String,String>();

	public LdapUser(String id, String name)
	{
		m_ID = id;
		m_Name = name;
	}

	public String getID()
	{
		return m_ID;
	}

	public void setID(String id)
	{
		m_ID = id;
	}

	public String getName()
	{
		return m_Name;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public Map<String,String> getProperties()
	{
		return m_Properties;
	}

	public void setProperty(String name, String value)
	{
		m_Properties.put(name, value);
	}
}
