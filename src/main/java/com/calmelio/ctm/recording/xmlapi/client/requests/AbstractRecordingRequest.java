/*
 * Builds recording requests from RecordingID nodes and closes them when the request is serialized:
 * m_bList chooses whether IDs sit inside a RecordingID_List, and m_bAllowEmpty whether zero IDs
 * are accepted. toByteArray first closes the list and then calls onRequestClosed, so subclasses
 * append their closing content after the IDs.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public abstract class AbstractRecordingRequest extends XMLRequest {
	private boolean m_bList;

	private boolean m_bEmpty;

	private boolean m_bAllowEmpty;

	protected AbstractRecordingRequest(boolean bList, boolean bAllowEmpty) {
		m_bList = bList;
		m_bAllowEmpty = bAllowEmpty;
		m_bEmpty = true;
	}

	protected void addRecordingID(String sRecordingID) {
		// The wrapper opens on the first ID only, and later IDs join the same list.
		if (m_bEmpty) {
			if (m_bList) {
				m_RequestBuilder.openNode("RecordingID_List");
			}
			m_bEmpty = false;
		}
		m_RequestBuilder.writeNode("RecordingID", sRecordingID);
	}

	protected void onRequestClosed() {
	}

	@Override
	public byte[] toByteArray() {
		// Closing steps run only while m_Message is null.
		if (m_Message == null) {
			if (m_bEmpty) {
				if (!m_bAllowEmpty) {
					throw new IllegalStateException("Recording list is empty");
				}
			} else if (m_bList) {
				m_RequestBuilder.closeNode("RecordingID_List");
			}

			onRequestClosed();
		}

		return super.toByteArray();
	}
}
