/*
 * Gathers one InviteParticipantResult for each Invite_Part_Result element of an
 * Invite_Participant_Response. startElement creates the result, processResponseNode fills DialStr,
 * PID and ReturnValue from its direct children, and endElement appends it.
 * getInviteParticipantResultList returns the results in arrival order.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.InviteParticipantResult;
import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Wrapper for the <code>Invite_Participant_Response</code> message.
 * 
 */
public class InviteParticipantResponse extends AbstractConferenceResponse {

	private LinkedList<InviteParticipantResult> m_InvitePartResultList = new LinkedList<InviteParticipantResult>();
	/**
	 * Non-null only while an Invite_Part_Result element is open.
	 */
	private InviteParticipantResult m_CurrInvitePartResult;

	public InviteParticipantResponse() {
	}

	public InviteParticipantResult[] getInviteParticipantResultList() {
		return m_InvitePartResultList.toArray(new InviteParticipantResult[0]);

	}

	@Override
	public void endElement(final String sName, final LinkedList<String> parents) {
		super.endElement(sName, parents);
		if (sName.equals("Invite_Part_Result")) {
			m_InvitePartResultList.add(m_CurrInvitePartResult);
			m_CurrInvitePartResult = null;
		}
	}

	@Override
	public void startElement(final String sName, final LinkedList<String> parents) {
		super.startElement(sName, parents);
		if (sName.equals("Invite_Part_Result")) {
			m_CurrInvitePartResult = new InviteParticipantResult();
		}
	}

	@Override
	protected boolean processResponseNode(final String sName, final String sValue, final LinkedList<String> parents) {
		// Every direct child of Invite_Part_Result counts as consumed, including unknown names
		// that are only logged.
		if ((null != parents) && !parents.isEmpty() && parents.getLast().equals("Invite_Part_Result")) {
			if (sName.equals("DialStr")) {
				m_CurrInvitePartResult.setDialStr(sValue);
			} else if (sName.equals("PID")) {
				m_CurrInvitePartResult.setPID(sValue);
			} else if (sName.equals("ReturnValue")) {
				// The text is parsed as an int and then mapped through ReturnValue.valueOf;
				// non-numeric text throws NumberFormatException.
				m_CurrInvitePartResult.setReturnValue(XMLAPIConstants.ReturnValue.valueOf(Integer.parseInt(sValue)));
			} else {
				// The warning goes to the logger named after Helper's package, not this class's
				// package.
				Logger.getLogger(Helper.class.getPackage().getName()).warning(
						"Unknown invite participant result property: " + sName);
			}
			return true;
		} else {
			return false;
		}
	}

}
