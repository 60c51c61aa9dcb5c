package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * Storage of recordings keyed by recording ID. saveRecordedMeeting takes only the ID, so a caller
 * changes the meeting object and then asks for it to be persisted by that ID.
 * removeRecordedMeetings returns true only when every ID was found and removed.
 */
public interface IRecordedMeetingsDBManager
{
	/**
	 * @param id - the recording ID to retrieve
	 * @return the recording
	 * @throws RecordedMeetingException if the recording could not be retrieved
	 */
	public IRecordedMeeting getRecordedMeeting(String id) throws RecordedMeetingException;

	/**
	 * @return list of all recordings in DB (may be empty)
	 * @throws RecordedMeetingException if the recordings could not be retrieved
	 */
	public IRecordedMeeting[] getRecordedMeetings() throws RecordedMeetingException;

	/**
	 * @param recordedMeeting the recording to add
	 * @throws RecordedMeetingException if the recording could not be added
	 */
	public void addRecordedMeeting(IRecordedMeeting recordedMeeting) throws RecordedMeetingException;

	/**
	 * @param id - the recording ID
	 * @return true if recording was found and removed
	 * @throws RecordedMeetingException if the recording could not be removed
	 */
	public boolean removeRecordedMeeting(String id) throws RecordedMeetingException;

	/**
	 * @param ids - array of recording IDs to remove
	 * @return true if all recordings were found and removed
	 * @throws RecordedMeetingException if the recordings could not be removed
	 */
	public boolean removeRecordedMeetings(String[] ids) throws RecordedMeetingException;
	
	/**
	 * @param id - the meeting ID to save the state of
	 * @throws RecordedMeetingException if there was an error saving the state of recordedMeeting
	 */
	public void saveRecordedMeeting(String id) throws RecordedMeetingException;
}
