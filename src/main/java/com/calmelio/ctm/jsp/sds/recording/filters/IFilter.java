package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

/**
 * Implemented by every recording filter here. A recording passes when match returns true.
 */
public interface IFilter {

	/**
	 * Checks whether a recording matches a filter.
	 * 
	 * @param recording the recording to verify 
	 */
	public boolean match(IRecordedMeeting recording);
}
