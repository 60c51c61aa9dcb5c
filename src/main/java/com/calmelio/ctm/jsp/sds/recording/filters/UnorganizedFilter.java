/*
 * Passes recordings whose organization ID is not among the organizations the directory manager
 * knows at construction time.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.HashSet;
import java.util.Set;

public class UnorganizedFilter implements IFilter {

	public UnorganizedFilter() throws Exception {
		Organization[] organizations = Helper.Tools.getDirectoryMgr().getOrganizations();
		// The IDs are captured here, so organizations added later still count as unknown to this
		// filter.
		m_organizationIDs = new HashSet<String>(organizations.length);
		
		for (Organization organization : organizations) {
			m_organizationIDs.add(organization.getID());
		}
	}

	@Override
	public boolean match(IRecordedMeeting recording) {
		return !m_organizationIDs.contains(recording.getOrganizationID());
	}

	private Set<String> m_organizationIDs;
}
