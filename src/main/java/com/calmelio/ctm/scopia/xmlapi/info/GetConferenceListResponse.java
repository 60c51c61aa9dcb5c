/*
 * Builds an ordered map of conferences keyed by global ID from a list response. A Conf element
 * opening starts a fresh ConferenceInfo, the nodes inside it fill its properties, and its closing
 * stores it in the map. When the reply comes in parts, each part's conferences are merged into
 * this map by GID.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.ConferenceInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class GetConferenceListResponse extends Response
{

	/**
	 * Stays null until the first conference is stored or a part is merged, and keeps insertion
	 * order.
	 */
	protected Map<String, ConferenceInfo>	m_ConferenceList;
	protected ConferenceInfo			m_CurrConference;

	public void startElement(String name, LinkedList<String> parents)
	{
		if(name.equals("Conf"))
			m_CurrConference = createConferenceInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		// Nodes outside a Conf element, other than the last-block flag, are dropped.
		if(name.equals("IsLastResponseBlock"))
			setComplete(StringUtils.getBooleanFromString(value));
		else if(null != m_CurrConference)
			m_CurrConference.setProperty(name, value);
	}

	public void endElement(String name, LinkedList<String> parents)
	{
		if(name.equals("Conf"))
		{
			if(null != m_CurrConference)
			{
				if(null == m_ConferenceList)
					m_ConferenceList = new LinkedHashMap<String, ConferenceInfo>();
				// Within one part, a second Conf with the same GID replaces the first.
				m_ConferenceList.put(m_CurrConference.getGID(), m_CurrConference);
			}

			m_CurrConference = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addResponsePart(XMLResponse responsePart)
	{
		super.addResponsePart(responsePart);

		if(null == m_ConferenceList)
			m_ConferenceList = new LinkedHashMap<String, ConferenceInfo>();

		for(ConferenceInfo confInfo : ((GetConferenceListResponse)responsePart).getConferenceList())
		{
			String sConfGID = confInfo.getGID();
			// Example: if this map already holds GID A and the part also lists A, the part's entry
			// is added into the existing object instead of replacing it.
			ConferenceInfo confInfoPart = m_ConferenceList.get(sConfGID);
			if(null != confInfoPart)
				confInfoPart.add(confInfo);
			else
				m_ConferenceList.put(sConfGID, confInfo);
		}
	}

	public String[] getConfGIDList()
	{
		return (null != m_ConferenceList ? m_ConferenceList.keySet().toArray(new String[0]) : new String[0]);
	}

	public ConferenceInfo[] getConferenceList()
	{
		return (null != m_ConferenceList ? m_ConferenceList.values().toArray(new ConferenceInfo[0]) : new ConferenceInfo[0]);
	}

	protected ConferenceInfo createConferenceInfo()
	{
		return new ConferenceInfo();
	}
}
