package com.calmelio.ctm.jsp.sds.recording.comparators;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordedMeeting.RecordingStatus;

import java.util.Comparator;

public class DurationComparator implements Comparator<IRecordedMeeting> {

	private static DurationComparator m_singleton = new DurationComparator();
	
	private DurationComparator() {
		
	}
	
	public static DurationComparator getInstance() {
		return m_singleton;
	}

	/**
	 * Completed recordings come before all others. Among non-completed ones, status declaration
	 * order decides.
	 */
	@Override
	public int compare(IRecordedMeeting a, IRecordedMeeting b) {
		RecordingStatus aStatus = a.getRecordingStatus();
		RecordingStatus bStatus = b.getRecordingStatus();
		
		if (aStatus == RecordingStatus.COMPLETED) {
			if (bStatus == RecordingStatus.COMPLETED) {
				long aDuration = a.getStopTimeOffset() - a.getStartTimeOffset();
				// Duration is the stop offset minus the start offset. For durations 90 and 30 the
				// result is positive, so shorter recordings sort first.
				long bDuration = b.getStopTimeOffset() - b.getStartTimeOffset();
				
				return Long.compare(aDuration, bDuration);
			} else {
				return -1;
			}
		} else if (bStatus == RecordingStatus.COMPLETED) {
			return 1;
		} else {
			// no duration available, order by status to keep the sorting consistent
			return a.getRecordingStatus().ordinal() - b.getRecordingStatus().ordinal();
		}
	}
}
