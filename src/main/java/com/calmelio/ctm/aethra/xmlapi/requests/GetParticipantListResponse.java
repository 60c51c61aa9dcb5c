/*
 * Collects every Part element of a Get_Participant_List_Response as a Participant. A Part start
 * tag creates one, values directly under Part are applied to it through Helper, and the Part end
 * tag appends it. getParticipantList returns the participants in document order, and returns an
 * empty array when no Part arrived.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Participant;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Wrapper for the <code>Get_Participant_List_Response</code> message.
 * 
 */
public class GetParticipantListResponse extends AbstractConferenceResponse {

	private ArrayList<Participant> m_PartList = new ArrayList<Participant>();
	/**
	 * Non-null only while a Part element is open.
	 */
	private Participant m_CurrParticipant;

	/**
	 * @return the participantList
	 */
	public Participant[] getParticipantList() {
		// Returns a new array on every call, so changing it leaves m_PartList untouched.
		return m_PartList.toArray(new Participant[0]);
	}

	@Override
	public void startElement(final String sName, final LinkedList<String> parents) {
		super.startElement(sName, parents);
		if (sName.equals("Part")) {
			m_CurrParticipant = new Participant();
		}
	}

	@Override
	public void endElement(final String sName, final LinkedList<String> parents) {
		super.endElement(sName, parents);
		if (sName.equals("Part")) {
			m_PartList.add(m_CurrParticipant);
			m_CurrParticipant = null;
		}
	}

	@Override
	protected boolean processResponseNode(final String sName, final String sValue, final LinkedList<String> parents) {
		// A value under a nested element inside Part has a different last parent, so it returns
		// false.
		if ((null != parents) && !parents.isEmpty() && parents.getLast().equals("Part")) {
			Helper.setParticipantProperty(m_CurrParticipant, sName, sValue);
			return true;
		} else {
			return false;
		}
	}
}
