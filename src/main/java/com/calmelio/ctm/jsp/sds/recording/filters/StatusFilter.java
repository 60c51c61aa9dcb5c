/*
 * Passes recordings whose status is any of the listed statuses; with no statuses listed, nothing
 * passes.
 */
package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordedMeeting.RecordingStatus;

public class StatusFilter implements IFilter {
	
	public StatusFilter(RecordingStatus... status) {
		m_status = status;
	}
	
	/**
	 * Each string must be an exact RecordingStatus constant name; Enum.valueOf throws
	 * IllegalArgumentException for any other name, which fails construction.
	 */
	public StatusFilter(String... status) {
		m_status = new RecordingStatus[status.length];
		
		for (int i = 0; i < status.length; ++i) {
			m_status[i] = Enum.valueOf(RecordingStatus.class, status[i]);
		}
	}

	@Override
	public boolean match(IRecordedMeeting recording) {
		for (RecordingStatus status : m_status) {
			if (recording.getRecordingStatus() == status) {
				return true;
			}
		}
		
		return false;
	}

	private RecordingStatus[] m_status;
}
