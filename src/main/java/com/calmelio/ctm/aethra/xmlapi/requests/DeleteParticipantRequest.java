package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to delete participants from a conference.
 * {@link #setConfGID(String)} must be called before {@link #addPID(String)}.
 * 
 * 
 */
public class DeleteParticipantRequest extends AbstractConferenceRequest {

	/**
	 * Becomes true once setConfGID has opened Delete_Part_List; it gates addPID and blocks a
	 * second setConfGID.
	 */
	private boolean		m_bOpened;

	/**
	 * Creates a new request for deleting participants from a conference.
	 */
	public DeleteParticipantRequest() {
		setMessageName("Delete_Participant_Request");
	}
	
	/**
	 * Adds a participant to be deleted to the request.
	 * 
	 * @param sPID
	 * @throws NullPointerException if the supplied PID is <code>null</code>
	 * @throws IllegalStateException if this method is called before {@link #setConfGID(String)}
	 */
	public void addPID(String sPID) {
		// PIDs must land inside Delete_Part_List, so they are refused until setConfGID has opened
		// it.
		if (m_bOpened) {
			if (null == m_Message) {
				m_RequestBuilder.writeNode("PID", sPID);
			}
			else {
				throw new IllegalStateException("IllegalState: message has been already closed by calling com.calmelio.ctm.xmlapi.XMLRequest#toByteArray()"); 
			}
		}
		else {
			throw new IllegalStateException("IllegalState: ConfGID must be set before calling com.calmelio.ctm.aethra.xmlapi.DeleteParticipantRequest#addPID(String)");
		}
	}
	
	/**
	 * {@inheritDoc} Additional semantics are that the method may be called only ones per request.
	 */
	@Override
	public void setConfGID(String sConfGID) {
		if (!m_bOpened) {
			super.setConfGID(sConfGID);
			// The list is opened right after ConfGID so that every later PID is nested inside it.
			m_RequestBuilder.openNode("Delete_Part_List");
			m_bOpened = true;
		}
		else {
			throw new IllegalStateException("IllegalState: com.calmelio.ctm.aethra.xmlapi.DeleteParticipantRequest#setConfGID(String) cannot be called multiple times");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLRequest#toByteArray()
	 */
	@Override
	public byte[] toByteArray() {
		// Later calls skip closeNode, so the list is closed only once however often this is
		// called.
		if (null == m_Message) {	// the first call of this method closes Delete_Part_List
			m_RequestBuilder.closeNode("Delete_Part_List");
		}
		return super.toByteArray();
	}
}
