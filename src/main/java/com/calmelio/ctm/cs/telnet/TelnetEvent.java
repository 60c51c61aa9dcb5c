/*
 * Holds one server event: its ID, category, message, parameter map, catch-up flag and query ID,
 * all fixed at construction. The parameter map is kept and returned as given.
 */
package com.calmelio.ctm.cs.telnet;

import java.util.Collection;
import java.util.Map;

public class TelnetEvent
{
	private final int m_iID;
	private final int m_iCategory;
	private final String m_sMsg;
	private final Map<String, Object> m_Parameters;
	private final boolean m_bCatchUp;
	private final int m_iQueryID;

	public TelnetEvent(int iID, int iCategory, String sMsg, Map<String, Object> params, boolean bCatchUp, int iQueryID)
	{
		m_iID = iID;
		m_iCategory = iCategory;
		m_sMsg = sMsg;
		m_Parameters = params;
		m_bCatchUp = bCatchUp;
		m_iQueryID = iQueryID;
	}

	public int getID()
	{
		return m_iID;
	}
	
	public int getCategory()
	{
		return m_iCategory;
	}

	public String getMessage()
	{
		return m_sMsg;
	}
	
	/**
	 * Returns null for a missing map or key. A `String` comes back as is, and a non-empty
	 * `Collection` gives its first element, cast or converted with `String.valueOf`. Any other
	 * value, including an empty collection (e.g. "[]"), goes through `String.valueOf`.
	 */
	public String getParameter(String sName)
	{
		if(null != m_Parameters)
		{
			Object value = m_Parameters.get(sName);
			if(null != value)
			{
				if(value instanceof String)
				{
					return (String)value;
				}
				
				if(value instanceof Collection)
				{
					Collection<?> list = (Collection)value;
					if(list.size() > 0)
					{
						Object obj = list.iterator().next();
						try
						{
							return (String) obj;
						}
						catch(ClassCastException ex)
						{
							return String.valueOf(obj);
						}
					}
				}

				return String.valueOf(value);
			}
		}
		
		return null;
	}

	public Map<String, Object> getParameters()
	{
		return m_Parameters;
	}
		
	public boolean isCatchUp()
	{
		return m_bCatchUp;
	}
	
	public int getQueryID()
	{
		return m_iQueryID;
	}
}
