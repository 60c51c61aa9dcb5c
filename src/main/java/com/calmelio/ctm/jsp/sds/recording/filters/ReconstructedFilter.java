package com.calmelio.ctm.jsp.sds.recording.filters;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class ReconstructedFilter implements IFilter {

	/**
	 * @param include whether to match the recordings that are reconstructed or those that are not
	 */
	public ReconstructedFilter(boolean include, boolean classic) {
		m_include = include;
		m_classic = classic;
	}
	
	public boolean match(IRecordedMeeting recording) {
		// In classic mode a recording without an owner PIN counts as reconstructed. The include
		// flag selects which side passes.
		return m_include == (recording.isReconstructed() || (m_classic && (recording.getOwnerPIN() == null)));
	}
	
	private boolean m_include;
	private boolean m_classic;
}
