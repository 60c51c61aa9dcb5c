package com.calmelio.ctm.meetings;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.meetings.errors.MeetingException;

/**
 * A meeting can be looked up three ways: by string id, by int conference id or by conference GID.
 */
public interface IMeetingMgr {
	/**
	 * Get the meeting object for the given meeting id
	 * 
	 * @param id
	 *            The id of the meeting room
	 * @return The info about the meeting
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	IMeeting getMeeting(String id) throws ConferenceException, MeetingException;
	
	/**
	 * Get the meeting object for the given meeting OV id.
	 * 
	 * @param confID
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	IMeeting getMeetingByConfID(int confID) throws ConferenceException, MeetingException;
	
	/**
	 * Get a list of all the meeting IDs on the MCU.
	 * 
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	String[] listMeetingIDs() throws ConferenceException, MeetingException;
	
	/**
	 * Get a list of all the meetings on the MCU.
	 * 
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	IMeeting[] listMeetings() throws ConferenceException, MeetingException;
	
	/**
	 * Start a defined meeting
	 * 
	 * @param id
	 *            The ID of the meeting
	 * @param leaderToDialIn
	 * @param waitingRoomOnly
	 * @return The conference ID of the started meeting
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	int startMeeting(String id, IParticipant leaderToDialIn, boolean waitingRoomOnly) throws ConferenceException, MeetingException;
	
	/**
	 * Stop a meeting
	 * 
	 * @param id
	 *            The ID of the meeting
	 * @param participant
	 *            The partipant for which to delete information about. Specify <code>null</code> to terminate the whole conference.
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	void stopMeeting(String id, IParticipant participant) throws ConferenceException, MeetingException;
	
	/**
	 * Gets a meeting defined by all the parameters. The meeting is pointing to a conference definition
	 * 
	 * @param id
	 * @param confGID
	 * @param callType
	 * @param enableContent
	 * @param enableAudio
	 * @param enableVideo
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	IMeeting getMeeting(String id, String confGID, CallType callType, boolean enableContent, boolean enableAudio, boolean enableVideo) throws ConferenceException, MeetingException;
	
	/**
	 * Gets the meeting definition for the given conf gid
	 * 
	 * @param confGID
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	IMeeting getMeetingByConfGID(String confGID) throws ConferenceException, MeetingException;
	
	/**
	 * 
	 * @param meetingId
	 * @param enable
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	void enableFastSlideDownload(String meetingId, boolean enable) throws ConferenceException, MeetingException;
	
	/**
	 * 
	 * @param meetingId
	 * @param enable
	 * @throws ConferenceException
	 * @throws MeetingException
	 */
	void enableStreaming(String meetingId, boolean enable) throws ConferenceException, MeetingException;
	
	/**
	 * Unlike updatePresenter, this also takes an ownerId, as the ICallControlMgr layout calls do.
	 */
	void updateLecturer(String meetingId, IParticipant lecturer, String ownerId) throws ConferenceException, MeetingException;

	/**
	 * Sets the role that IMeeting.getPresenter returns.
	 */
	void updatePresenter(String meetingId, IParticipant presenter) throws ConferenceException, MeetingException;
	
	/**
	 * The mode comes from the Layout.AvailableVideoGeometriesMode enum, so only its values can be
	 * passed.
	 */
	void updateAvailableVideoGeometriesMode(String meetingId, Layout.AvailableVideoGeometriesMode mode) throws ConferenceException, MeetingException;

}
