package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * This class represents a request that refers to a list of MeetingIDs.
 * It is instantiated and inherited by subclasses and cannot be instantiated by itself.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
abstract class MeetingListRequest extends XMLRequest {

	private boolean m_bClosed;
	
	/**
	 * Subclasses provide the message name through getRequestName.
	 */
	protected MeetingListRequest() {
		
		// getRequestName runs here, before the subclass constructor, so subclass fields are not
		// yet set.
		setMessageName(getRequestName());
		// MeetingID_List stays open until toByteArray closes it.
		m_RequestBuilder.openNode("MeetingID_List");
	}
	
	protected abstract String getRequestName();

	public void addMeetingID(String sMeetingID) {
		if (m_bClosed) {
			throw new IllegalStateException("Cannot add meeting ID - XML message has been already closed");
		}
		m_RequestBuilder.writeNode("MeetingID", sMeetingID);
	}

	@Override
	public byte[] toByteArray() {
		// Closed only once, so later calls don't append another closing tag.
		if (!m_bClosed) {
			m_RequestBuilder.closeNode("MeetingID_List");
			m_bClosed = true;
		}
		return super.toByteArray();
	}

}
