package com.calmelio.ctm.recording;

/**
 * Recorder License.
 */
public class RecorderLicense implements IRecorderLicense {
	
	/**
	 * There is no explicit constructor, so a new license reports non-demo, zero days, zero minutes
	 * and zero max recordings until the setters are called.
	 */
	private boolean m_bIsDemo;
	
	private int m_iDemoDaysRemaining;
	
	private int m_iDemoRecordingDuration;
	
	private int m_iMaxRecordings;
	
	@Override
	public int getDemoDaysRemaining() {
		return m_iDemoDaysRemaining;
	}
	
	@Override
	public int getDemoRecordingDuration() {
		return m_iDemoRecordingDuration;
	}
	
	@Override
	public int getMaxRecordings() {
		return m_iMaxRecordings;
	}
	
	@Override
	public boolean isDemo() {
		return m_bIsDemo;
	}
	
	/**
	 * Sets if this recorder has a demo license.
	 * 
	 * @param bDemo True for demo, False otherwise.
	 */
	public void setDemo(boolean bDemo) {
		m_bIsDemo = bDemo;
	}
	
	/**
	 * Sets the number of remaining days available for this demo license.
	 * 
	 * @param iDays The number of remaining days.
	 */
	public void setDemoDaysRemaining(int iDays) {
		m_iDemoDaysRemaining = iDays;
	}
	
	/**
	 * Sets the amount of recording time in minutes available for this demo
	 * license.
	 * 
	 * @param iMinutes The amount of recording time.
	 */
	public void setDemoRecordingDuration(int iMinutes) {
		// The duration is in minutes.
		m_iDemoRecordingDuration = iMinutes;
	}
	
	/**
	 * Sets the maximum number of licensed recordings this recorder is capable
	 * of recording.
	 * 
	 * @param iMaxRecordings The number of licensed recordings.
	 */
	public void setMaxRecordings(int iMaxRecordings) {
		m_iMaxRecordings = iMaxRecordings;
	}
}
