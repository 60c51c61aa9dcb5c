package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordedMeeting.RecordingVisibility;

/**
 * Keeps the recordings the given user may list.
 */
public class OwnerFilter implements IFilter {

	public OwnerFilter(String filter, boolean bShowOnlyMyRecordings) {
		m_filter = filter;
		m_bShowOnlyMyRecordings = bShowOnlyMyRecordings;
	}
	
	public boolean match(IRecordedMeeting recording) {
		String sOwnerID = recording.getOwnerID();
	
		// In this mode any non-private recording passes, whoever owns it.
		if (!m_bShowOnlyMyRecordings && recording.getRecordingVisibility() != RecordingVisibility.PRIVATE) {
			// the caller wants to show all the recordings, even from other users, as long 
			// as they are not private, pass them
			return true;
		}
		
		// check if the owner of the recording is the current user
		return null != sOwnerID && sOwnerID.equals(m_filter);
	}

	private String m_filter;
	private boolean m_bShowOnlyMyRecordings;
}
