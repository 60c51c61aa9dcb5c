/*
 * Builds a Conference and its Config while the parser reports element starts and values:
 * startElement creates each object as its element opens, and processResponseNode fills it from
 * values whose innermost enclosing element names that object.
 */
package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Conference;
import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;

import java.util.LinkedList;

/**
 * Represents a Conference Created notification.
 *
 */
public class ConferenceCreatedNotification extends AbstractConferenceNotification
{
	private Conference m_Conference;
	private Config m_Config;
	
	public Conference getConference()
	{
		return m_Conference;
	}
	
	/**
	 * Returns the GID of the created conference.
	 */
	@Override
	public String getConfGID()
	{
		return m_Conference.getConfGID();
	}
	
	@Override
	public void startElement(String sName, LinkedList<String> xPath)
	{
		if (sName.equals("Conference"))
		{
			m_Conference = new Conference();
		}
		else if (sName.equals("Config"))
		{
			m_Config = new Config();
			// Config must open after Conference, since the new Config is attached to m_Conference
			// at once.
			m_Conference.setConfig(m_Config);
		}
		else super.startElement(sName, xPath);
	}
	
	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (!xPath.isEmpty())
		{
			// Values nested deeper than a direct child of Conference or Config are ignored.
			String sParent = xPath.getLast();
			if (sParent.equals("Conference")) Helper.setConferenceProperty(m_Conference, sName, sValue);
			else if (sParent.equals("Config")) Helper.setConfigProperty(m_Config, sName, sValue);
		}
	}
	

}
