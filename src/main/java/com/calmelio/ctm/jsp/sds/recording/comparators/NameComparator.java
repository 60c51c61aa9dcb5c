/*
 * Orders recordings by name while ignoring case, through one shared instance; recordings without a
 * name come first.
 */
package com.calmelio.ctm.jsp.sds.recording.comparators;

import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.Comparator;

public class NameComparator implements Comparator<IRecordedMeeting> {

	private static NameComparator m_singleton = new NameComparator();
	
	private NameComparator() {
		
	}
	
	public static NameComparator getInstance() {
		return m_singleton;
	}

	@Override
	public int compare(IRecordedMeeting a, IRecordedMeeting b) {
		String aName = a.getName();
		String bName = b.getName();
		
		if (null == aName && null == bName) {
			return 0;
		}
		// Null names sort first, and two nulls tie.
		if (null == aName) {
			return -1;
		}
		if (null == bName) {
			return 1;
		}
		
		// Case is ignored, so "alpha" sorts before "Beta".
		return aName.compareToIgnoreCase(bName);
	}
}
