package com.calmelio.ctm.jsp.sds.recording;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.Helper;

/**
 * Holds a recording owner's names, with the display name fixed once at construction for the given
 * name order.
 */
public class Owner {

	public Owner(User user, String nameOrder) {
		m_sFirstName = user.getFirstName();
		m_sLastName = user.getLastName();
		
		m_sDisplayName = Helper.buildDisplayName(m_sFirstName, m_sLastName, nameOrder);
		// Without a buildable display name, the login name is shown instead.
		if (null == m_sDisplayName) {
			m_sDisplayName = user.getLoginName();
		}
	}

	/**
	 * @return the display name of the owner according to the specified name order
	 */
	public String getDisplayName() {
		return m_sDisplayName;
	}
	
	/**
	 * @return true if the name of the owner starts with the specified string
	 */
	public boolean nameStartsWith(String sFilter) {
		// A null filter never matches. An empty filter matches any owner with a non-null name.
		boolean bMatch = false; 
		
		if (null != sFilter) {
			if (null != m_sDisplayName) {
				bMatch = m_sDisplayName.regionMatches(true, 0, sFilter, 0, sFilter.length());
			} 
			
			// Falls back to the last name so a prefix of it matches wherever it sits in the
			// display name.
			if (!bMatch && null != m_sLastName) {
				// try last name
				bMatch = m_sLastName.regionMatches(true, 0, sFilter, 0, sFilter.length());
			} 
		}
		
		return bMatch;
	}
	
	private String m_sDisplayName;
	private String m_sFirstName;
	private String m_sLastName;
}
