/*
 * Passes only recordings whose displayed meeting ID equals the filter exactly; recordings without
 * an ID never match.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class MeetingFilter implements IFilter {

	public MeetingFilter(String filter) {
		m_filter = filter;
	}
	
	public boolean match(IRecordedMeeting recording) {
		String sMeetingID = recording.getDisplayMeetingID();

		return (null != sMeetingID && sMeetingID.equals(m_filter));
	}

	private String m_filter;
}
