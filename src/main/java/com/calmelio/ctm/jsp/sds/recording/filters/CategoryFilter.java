/*
 * Passes a recording when any of its categories equals the given category exactly.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class CategoryFilter implements IFilter {
	
	public CategoryFilter(String category) {
		m_category = category;
	}

	@Override
	public boolean match(IRecordedMeeting recording) {
		String[] categories = recording.getCategories();
		
		for (String category : categories) {
			// The comparison is case-sensitive, so "Demo" does not match "demo".
			if (category.equals(m_category)) {
				return true;
			}
		}
		
		return false;
	}

	private String m_category;
}
