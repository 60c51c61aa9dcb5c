/*
 * Collects a conference information response into one ConferenceInfo. Each parsed node except the
 * last-block flag becomes one of its properties. When the reply arrives in several parts, each
 * part's ConferenceInfo is merged into this one through add.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.ConferenceInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

public class GetConferenceInfoResponse extends Response
{

	protected ConferenceInfo	m_Conference;

	public GetConferenceInfoResponse()
	{
		super();
		m_Conference = createConferenceInfo();
	}

	public ConferenceInfo getConferenceInfo()
	{
		return m_Conference;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("IsLastResponseBlock"))
		{
			setComplete(StringUtils.getBooleanFromString(value));
		}
		else
		{
			m_Conference.setProperty(name, value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addResponsePart(XMLResponse responsePart)
	{
		super.addResponsePart(responsePart);
		ConferenceInfo confInfoPart = ((GetConferenceInfoResponse)responsePart).getConferenceInfo();
		m_Conference.add(confInfoPart);
	}

	/**
	 * Called from the constructor, so an override runs before any subclass field initializers. It
	 * lets subclasses supply a ConferenceInfo subtype.
	 */
	protected ConferenceInfo createConferenceInfo()
	{
		return new ConferenceInfo();
	}

}
