/*
 * Orders category strings alphabetically while ignoring case, handed out as one shared instance.
 */
package com.calmelio.ctm.jsp.sds.recording.comparators;

import java.util.Comparator;

public class CategoryComparator implements Comparator<String> {

	private static CategoryComparator m_singleton = new CategoryComparator();
	
	private CategoryComparator() {
		
	}
	
	public static CategoryComparator getInstance() {
		return m_singleton;
	}

	@Override
	public int compare(String cat1, String cat2) {
		// For "Demo" and "demo" this returns 0.
		return cat1.compareToIgnoreCase(cat2);
	}
}
