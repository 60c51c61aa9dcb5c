/*
 * Parses a Get_Participant_Info_Response into a single Participant. startElement creates a new
 * Participant when a Part opens, processResponseNode feeds each child of Part into it through
 * Helper, and endElement publishes it. If several Part elements arrive, the last one wins; if none
 * arrive, getParticipant returns null.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Participant;

import java.util.LinkedList;

/**
 * Wrapper for the <code>Get_Participant_Info_Response</code> message.
 * 
 */
public class GetParticipantInfoResponse extends AbstractConferenceResponse {

	private Participant m_Participant;
	/**
	 * The Participant being filled between a Part start tag and its end tag; it is null outside a
	 * Part.
	 */
	private Participant m_CurrParticipant;

	public Participant getParticipant() {
		return m_Participant;
	}

	@Override
	public void startElement(final String sName, final LinkedList<String> parents) {
		super.startElement(sName, parents);
		if (sName.equals("Part")) {
			m_CurrParticipant = new Participant();
		}
	}

	@Override
	protected boolean processResponseNode(final String sName, final String sValue, final LinkedList<String> parents) {
		// Only nodes directly under Part are taken here. Returning false reports that the node was
		// not consumed by this class.
		if ((null != parents) && !parents.isEmpty() && parents.getLast().equals("Part")) {
			Helper.setParticipantProperty(m_CurrParticipant, sName, sValue);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void endElement(final String sName, final LinkedList<String> parents) {
		super.endElement(sName, parents);
		if (sName.equals("Part")) {
			m_Participant = m_CurrParticipant;
			m_CurrParticipant = null;
		}
	}
}
