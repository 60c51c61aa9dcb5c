/*
 * Passes recordings whose displayed meeting ID contains the filter text anywhere, with case
 * respected.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class MeetingColumnFilter implements IFilter {

	public MeetingColumnFilter(String filter) {
		m_filter = filter;
	}
	
	public boolean match(IRecordedMeeting recording) {
		String sMeetingID = recording.getDisplayMeetingID();

		// Null IDs never match; "12" matches "4123".
		return (null != sMeetingID && sMeetingID.contains(m_filter));
	}
	
	private String m_filter;
}
