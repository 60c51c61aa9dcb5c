/*
 * Passes recordings whose name contains the filter text, ignoring case.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class NameColumnFilter implements IFilter {
	
	public NameColumnFilter(String filter) {
		// The filter is lowered once here, so each match only lowers the recording name.
		m_filter = filter.toLowerCase();
	}

	public boolean match(IRecordedMeeting recording) {
		String sName = recording.getName();

		return (null != sName && sName.toLowerCase().contains(m_filter));
	}
	
	private String m_filter;
}
