package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * Interface to listen for recording and recorder change events.
 * 
 * This listener should be registered with the IRecordedMeetingsManager
 * implementation so that the user interface may be updated when a
 * recording starts, stops or changes
 */
public interface IRecordingEventListener
{
	
	/**
	 * This method is called when a new recording is started
	 */
	public void onRecordingStarted(IRecordedMeeting rm);
	
	/**
	 * This method is called when the recorded meeting is updated
	 */
	public void onRecordingUpdated(IRecordedMeeting rm);
	
	/**
	 * This method is called when a new recording is finished
	 */
	public void onRecordingFinished(IRecordedMeeting rm);
	
	/**
	 * This method is called when a new recording failed 
	 */
	public void onRecordingFailed(String meetingID, String rsvMeetingID, String errStr, RecordedMeetingException rme);

	/**
	 * This method is called when one or more recordings are deleted
	 */
	public void onRecordingDeleted(String ids);
	

	/**
	 * This method is called when the recorder config is changed
	 */
	public void onRecorderConfigChanged(IRecorderConfig config);


	/**
	 * This method is called when the categories of one or more recordings change
	 */
	void onRecordingCategoriesChanged(String[] ids, String[] newCategories);
}
