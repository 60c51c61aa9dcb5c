/*
 * Orders recordings by their displayed meeting ID in plain string order, through one shared
 * instance, with missing IDs sorted first.
 */
package com.calmelio.ctm.jsp.sds.recording.comparators;

import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.Comparator;

public class MeetingComparator implements Comparator<IRecordedMeeting> {

	private static MeetingComparator m_singleton = new MeetingComparator();
	
	private MeetingComparator() {
		
	}
	
	public static MeetingComparator getInstance() {
		return m_singleton;
	}

	@Override
	public int compare(IRecordedMeeting a, IRecordedMeeting b) {
		String aMeetingID = a.getDisplayMeetingID();
		String bMeetingID = b.getDisplayMeetingID();
		
		if (null == aMeetingID && null == bMeetingID) {
			return 0;
		}
		// A null ID sorts before any present ID, and two nulls tie.
		if (null == aMeetingID) {
			return -1;
		}
		if (null == bMeetingID) {
			return 1;
		}
		
		// Case-sensitive, so "B12" sorts before "a12".
		return aMeetingID.compareTo(bMeetingID);
	}
}
