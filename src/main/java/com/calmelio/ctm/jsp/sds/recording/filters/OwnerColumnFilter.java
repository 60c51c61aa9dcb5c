package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.jsp.sds.recording.Owner;
import com.calmelio.ctm.jsp.sds.recording.OwnerCache;
import com.calmelio.ctm.recording.IRecordedMeeting;

/**
 * Prefix match on the owner's display name or last name, ignoring case.
 */
public class OwnerColumnFilter implements IFilter {

	public OwnerColumnFilter(OwnerCache cache, String filter) {
		m_cache = cache;
		m_filter = filter;
	}
	
	/* 
	 * do a prefix match on the display name or the last name, unlike the exact filter for the owner
	 * 
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.jsp.sds.recording.filters.IFilter#match(com.calmelio.ctm.recording.IRecordedMeeting)
	 */
	@Override
	public boolean match(IRecordedMeeting recording) {
		// Owners are resolved through the shared cache, so repeated owners are looked up only
		// once.
		Owner owner = m_cache.getOwner(recording);
		
		if (null != owner) {
			return owner.nameStartsWith(m_filter);
		}
		
		// Recordings without an owner ID never match.
		return false;
	}

	private OwnerCache m_cache;
	private String m_filter;
}
