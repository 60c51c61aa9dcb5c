/*
 * Passes only recordings whose organization ID equals the given one exactly; recordings without an
 * organization never match.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class OrganizationFilter implements IFilter {
	
	public OrganizationFilter(String filter) {
		m_filter = filter;
	}

	@Override
	public boolean match(IRecordedMeeting recording) {
		String sOrganizationID = recording.getOrganizationID();
		return (null != sOrganizationID && sOrganizationID.equals(m_filter));
	}
	
	private String m_filter;
}
