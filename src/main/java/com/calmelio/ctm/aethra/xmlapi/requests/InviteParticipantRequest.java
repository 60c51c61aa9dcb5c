/*
 * Builds an Invite_Participant_Request whose participant list needs a fixed call order. First call
 * setConfGID exactly once, which also opens Invite_Part_List; then call addParticipant any number
 * of times; then call toByteArray, which closes the list before serialising. m_bOpened and the
 * inherited m_Message track this sequence, and calls out of order throw IllegalStateException.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Participant;

/**
 * Wrapper for the <code>Invite_Participant_Request</code> message.
 * 
 */
public class InviteParticipantRequest extends AbstractConferenceRequest {

	/**
	 * Becomes true in setConfGID, once Invite_Part_List has been opened.
	 */
	private boolean m_bOpened;

	public InviteParticipantRequest() {
		setMessageName("Invite_Participant_Request");
	}

	public void addParticipant(final Participant participant) {
		if (m_bOpened) {
			// A non-null m_Message is treated as a message that is already built, so no more
			// participants can be written.
			if (null == m_Message) {
				Helper.writeParticipantProperties(participant, m_RequestBuilder);
			} else {
				throw new IllegalStateException(
						"IllegalState: message has been already closed by calling com.calmelio.ctm.xmlapi.XMLRequest#toByteArray()");
			}
		} else {
			throw new IllegalStateException(
					"IllegalState: ConfGID must be set before calling com.calmelio.ctm.aethra.xmlapi.DeleteParticipantRequest#addPID(String)");
		}
	}

	@Override
	public void setConfGID(final String sConfGID) {
		// The list is opened right after the base writes ConfGID, so participant nodes land inside
		// Invite_Part_List.
		if (!m_bOpened) {
			super.setConfGID(sConfGID);
			m_RequestBuilder.openNode("Invite_Part_List");
			m_bOpened = true;
		} else {
			throw new IllegalStateException(
					"IllegalState: com.calmelio.ctm.aethra.xmlapi.DeleteParticipantRequest#setConfGID(String) cannot be called multiple times");
		}
	}

	@Override
	public byte[] toByteArray() {
		// Closing only while m_Message is null means a second toByteArray call does not close the
		// list again.
		if (null == m_Message) {
			m_RequestBuilder.closeNode("Invite_Part_List");
		}
		return super.toByteArray();
	}
}
