package com.calmelio.ctm.recording;

/**
 * -1 from an int getter means failure, so test for it before treating the value as a count or a
 * number of days.
 */
public interface IRecorderLicense
{
	
	/**
	 * @return 0 if meetings are licensed, number of demo days remaining if Demo, or -1 on failure.
	 */
	public int getDemoDaysRemaining();

	/**
	 * @return Max number of minutes to allow per demo session, 0 means unlimited, or -1 on failure.
	 */
	public int getDemoRecordingDuration();
	
	/**
	 * @return max number of recordings according to license, or -1 on failure.
	 */
	public int getMaxRecordings();

	
	/**
	 * @return If the recorder is in demo mode.
	 */
	public boolean isDemo();
}
