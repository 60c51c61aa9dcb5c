/*
 * Gathers a conference video info response: the conference GID, the default layout ID, and an
 * ordered list of LayoutInfo objects, one per Layout_Info element. Nodes between a Layout_Info
 * start and end go into the current LayoutInfo together with their parent name. When the reply is
 * split into parts, layouts from each part are appended, and the two IDs keep their first non-null
 * value.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.LayoutInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.List;

public class GetConferenceVideoInfoResponse extends Response
{

	private String				m_sConfGID;
	private String				m_sDefaultLID;
	private List<LayoutInfo>	m_LayoutInfoList;
	private LayoutInfo			m_CurrLayoutInfo;

	public String getConfGID()
	{
		return m_sConfGID;
	}

	public String getDefaultLayoutID()
	{
		return m_sDefaultLID;
	}

	/**
	 * Returns an empty array rather than null when no layout has been seen.
	 */
	public LayoutInfo[] getLayoutInfoList()
	{
		return (null != m_LayoutInfoList ? m_LayoutInfoList.toArray(new LayoutInfo[0]) : new LayoutInfo[0]);
	}

	public void startElement(String sName, LinkedList<String> parents)
	{
		if(sName.equals("Layout_Info"))
			m_CurrLayoutInfo = new LayoutInfo();
	}

	public void endElement(String sName, LinkedList<String> parents)
	{
		if(sName.equals("Layout_Info"))
		{
			if(null != m_CurrLayoutInfo)
			{
				if(null == m_LayoutInfoList)
					m_LayoutInfoList = new LinkedList<LayoutInfo>();

				m_LayoutInfoList.add(m_CurrLayoutInfo);

				m_CurrLayoutInfo = null;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addResponsePart(XMLResponse responsePart)
	{
		super.addResponsePart(responsePart);

		GetConferenceVideoInfoResponse conferenceVideoInfoPart = (GetConferenceVideoInfoResponse)responsePart;

		if(null == m_sConfGID)
			m_sConfGID = conferenceVideoInfoPart.getConfGID();

		if(null == m_sDefaultLID)
			m_sDefaultLID = conferenceVideoInfoPart.getDefaultLayoutID();

		LayoutInfo[] layoutInfoList = conferenceVideoInfoPart.getLayoutInfoList();
		// Example: a first part with two layouts and a second part with one leave three entries,
		// in part order.
		if(layoutInfoList.length > 0)
		{
			if(null == m_LayoutInfoList)
				m_LayoutInfoList = new LinkedList<LayoutInfo>();

			for(LayoutInfo layoutInfo : layoutInfoList)
				m_LayoutInfoList.add(layoutInfo);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents)
	{
		if(sName.equals("IsLastResponseBlock"))
		{
			setComplete(StringUtils.getBooleanFromString(sValue));
		}
		else if(sName.equals("ConfGID"))
		{
			m_sConfGID = sValue;
		}
		else if(sName.equals("DefaultLID"))
		{
			m_sDefaultLID = sValue;
		}
		else if(null != m_CurrLayoutInfo)
		{
			// ConfGID and DefaultLID are matched before this branch, so those names are never
			// stored in a layout, even inside Layout_Info.
			m_CurrLayoutInfo.setProperty(parents.getLast(), sName, sValue);
		}
	}

}
