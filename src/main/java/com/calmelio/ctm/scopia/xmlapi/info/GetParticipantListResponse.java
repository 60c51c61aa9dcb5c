/*
 * Builds an ordered map of participants keyed by PID from a participant list response, along with
 * the conference GID and the presenter and lecturer IDs. A Part element starts a ParticipantInfo
 * stamped with the GID read so far, the nodes inside it become its properties, and its end stores
 * it in the map. Split replies are merged part by part. Reading the participant list marks the
 * presenter and lecturer entries and then clears those two IDs.
 */
package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.ParticipantInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class GetParticipantListResponse extends Response
{

	protected Map<String, ParticipantInfo>	m_ParticipantList;
	protected ParticipantInfo			m_CurrParticipant;
	private String				m_sConfGID;
	private String				m_sLecturerID;
	private String				m_sPresenterID;

	public void startElement(String name, LinkedList<String> parents)
	{
		// The GID is copied at this point, so a ConfGID node must come before the Part elements
		// for participants to carry it.
		if(name.equals("Part"))
		{
			m_CurrParticipant = createParticipantInfo();
			m_CurrParticipant.setConfGID(m_sConfGID);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("ConfGID"))
			m_sConfGID = value;
		else if(name.equals("PresenterID"))
		{
			if(!value.equals("000000000000000000000000"))
				m_sPresenterID = value;
		}
		else if(name.equals("LecturerID"))
		{
			if(!value.equals("000000000000000000000000"))
				m_sLecturerID = value;
		}
		else if(name.equals("IsLastResponseBlock"))
			setComplete(StringUtils.getBooleanFromString(value));
		else if(null != m_CurrParticipant)
			m_CurrParticipant.setProperty(name, value, parents);
	}

	public void endElement(String name, LinkedList<String> parents)
	{
		if(name.equals("Part"))
		{
			if(null != m_CurrParticipant)
			{
				if(null == m_ParticipantList)
					m_ParticipantList = new LinkedHashMap<String, ParticipantInfo>();
				// A repeated PID replaces the earlier entry but keeps that entry's original
				// position in the map.
				m_ParticipantList.put(m_CurrParticipant.getPID(), m_CurrParticipant);
			}
			m_CurrParticipant = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addResponsePart(XMLResponse responsePart)
	{
		super.addResponsePart(responsePart);

		GetParticipantListResponse part = (GetParticipantListResponse)responsePart;
		// Every part must report the same conference GID as the one already held; a mismatch
		// throws before anything is added.
		if(!m_sConfGID.equals(part.getConfGID()))
			throw new IllegalArgumentException("Wrong global conference ID: all parts of Get_Participant_List_Response must have the same return value");

		if(null == m_ParticipantList)
			m_ParticipantList = new LinkedHashMap<String, ParticipantInfo>();

		// The first non-null presenter and lecturer IDs win. They are read before the part's
		// participant list, which clears them.
		if(null == m_sPresenterID)
			m_sPresenterID = part.getPresenterID();

		if(null == m_sLecturerID)
			m_sLecturerID = part.getLecturerID();

		for(ParticipantInfo partInfo : part.getParticipantList())
		{
			// Unlike the conference list, a participant already present is replaced by the part's
			// object rather than merged.
			m_ParticipantList.put(partInfo.getPID(), partInfo);
		}
	}

	public String getConfGID()
	{
		return m_sConfGID;
	}

	public String getLecturerID()
	{
		return m_sLecturerID;
	}

	public String getPresenterID()
	{
		return m_sPresenterID;
	}

	public String[] getPIDList()
	{
		return (null != m_ParticipantList ? m_ParticipantList.keySet().toArray(new String[0]) : new String[0]);
	}

	public ParticipantInfo[] getParticipantList()
	{
		// This is not a pure getter. After the first call, the presenter and lecturer IDs read as
		// null, so call getPresenterID and getLecturerID first if they are needed.
		if(null != m_ParticipantList)
		{
			if(null != m_sPresenterID)
			{
				ParticipantInfo participant = m_ParticipantList.get(m_sPresenterID);
				if(null != participant)
					participant.setPresenter(true);
				m_sPresenterID = null;
			}
			if(null != m_sLecturerID)
			{
				ParticipantInfo participant = m_ParticipantList.get(m_sLecturerID);
				if(null != participant)
					participant.setLecturer(true);
				m_sLecturerID = null;
			}
			return m_ParticipantList.values().toArray(new ParticipantInfo[0]);
		}

		return new ParticipantInfo[0];
	}

	protected ParticipantInfo createParticipantInfo()
	{
		return new ParticipantInfo();
	}
}
