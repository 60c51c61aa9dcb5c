package com.calmelio.ctm.meetings;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.MCUInfo;

/**
 * Only getters appear here. Changes to a meeting go through IMeetingMgr and ICallControlMgr, and
 * they show up in what these methods return.
 */
public interface IMeeting {
	/**
	 * Used as the meetingId argument throughout the manager interfaces. getRecordingID returns
	 * this value when recording is available.
	 */
	public String getID();
	
	public String getE164();
	
	public String getName();
	
	public String getDescription();
	
	/**
	 * OpenVision conference's id
	 * @return <b>0</b> is this meeting is not running, or the OpenVision conference's id if the meeting is running
	 */
	public int getConfID();
	
	/**
	 * Get whether this meeting is password protected 
	 */
	public boolean isPasswordProtected();
	
	/**
	 * Get whether the meeting is locked by the leader and no new incoming participants should be allowed
	 */
	public boolean isLocked();
	
	/**
	 * Get the leader's PIN
	 */
	public char[] getLeaderPIN();
	
	/**
	 * Return whether the given string is equal to the leader's PIN
	 */
	public boolean isLeaderPIN(char[] pin);
	
	/**
	 * Get the participants' PIN
	 */
	public char[] getParticipantPIN();
	
	/**
	 * Return whether the given string is equal to the participants' PIN
	 */
	public boolean isParticipantPIN(char[] pin);
	
	/**
	 * Get whether this is an encrypted meeting
	 */
	public boolean isEncrypted();
	
	/**
	 * Get whether a waiting room is enabled or not. If enabled, then only one participant is allowed in the conference and is put on hold until the other participants join the
	 * conference and the leader takes him off hold
	 */
	public boolean isWaitingRoom();
	
	/**
	 * Get whether fast slide download is enabled or not. If enabled, whenever a slide is presented the first frame will be sent with poor quality and then high quality
	 */
	public boolean isFastSlideDownloadEnabled();
	
	/**
	 * Returns whether or not this meeting was started as a stream-only mixer
	 */
	public boolean isStreamingEnabled();
	
	/**
	 * Get whether this is a moderator protected meeting. If enabled, then the first participant will wait on hold unless the moderator joins the conference
	 */
	public boolean isModeratorProtected();
	
	/**
	 * Get the conference GID
	 */
	public String getConfGID();
	
	/**
	 * Gets supported layout descriptions
	 * 
	 * @return list of the layout descriptions which are supported
	 */
	public Layout[] getVideoLayouts();
	
	/**
	 * Chat and raise-hand flags correspond to sendTextMessage and raiseHand in ICallControlMgr.
	 */
	public boolean isChatEnabled();
	
	public boolean isRaiseHandEnabled();
	
	/**
	 * Units for duration and rate are not given in this interface.
	 */
	int getMaxRecordingDuration();
	
	int getRecordingRate();
	
	/**
	 * Recording and streaming being allowed is separate from isStreamingEnabled, which reports a
	 * start as a stream-only mixer.
	 */
	boolean isRecordingAllowed();
	
	/**
	 * Compare getStreamConfID: a meeting that was not started as stream-only gets a separate
	 * conference for streaming.
	 */
	boolean isStreamingAllowed();
	
	/**
	 * Gets the service id for the meetings recording service
	 * 
	 * @return either the {@link IMeeting#getID() meeting id} or null if recording is unavaliable
	 */
	public String getRecordingID();
	
	/**
	 * Lecturer and presenter are separate roles, set through IMeetingMgr.updateLecturer and
	 * updatePresenter.
	 */
	public IParticipant getLecturer();
	
	public IParticipant  getPresenter();

	/**
	 * Gets the organization id related to the meeting
	 * 
	 * @return null if meeting does not have reference to organization
	 */
	public String getOrganizationID();
	
	/**
	 * Gets the owner id related to the meeting
	 * 
	 * @return null if meeting does not have reference to owner
	 */
	public String getOwnerID();
	
	/**
	 * Is audio allowed for the meeting
	 */
	boolean isAudioEnabled();
	
	/**
	 * Is content allowed for the meeting
	 */
	boolean isContentEnabled();
	
	/**
	 * Is video allowed for the meeting
	 */
	boolean isVideoEnabled();

	/**
	 * Checks if the meeting is running in service perservation mode, i.e. started, but without the service application
	 */
	boolean isServicePreservationMode();
	
	/**
	 * Whether to send the Layout Property Packet or not
	 */
	public boolean isLPPOn();
	
	/**
	 * Is one time PIN required for the meeting
	 */
	public boolean isOneTimePINRequired();
	
	/**
	 * Is virtual room functionality enabled for the meeting
	 */
	public boolean isVirtualRoom();
	
	/**
	 * Check if the Drag and Drop functionality is available for the meeting
	 */
	public boolean isDragAndDropAvailable();

	/**
	 * Check if the Lecture Mode functionality is available for the meeting
	 */
	public boolean isLectureModeAvailable();
		
	/**
	 * Gets supported desktop layout descriptions
	 * 
	 * @return list of the layout descriptions which are supported
	 */
	public Layout[] getDesktopVideoLayouts();

	/**
	 * Returns a Layout object by the layoutName passed
	 * 
	 * @param layoutName
	 */
	public Layout getVideoLayout(String layoutName);
	
	/**
	 * Returns the maximal rate which was defined for the meeting at creation time
	 */
	public int getMaxCallRate();
	
	/**
	 * Returns an object representing information about the MCUs the meeting can register to, and additional information.
	 * 
	 */
	public MCUInfo[] getMCUInfo();

	/**
	 * Returns the conference ID of the stream-only conference created internally to support streaming for the meeting that was started as non-streaming-only
	 * (hybrid conference) 
	 */
	public int getStreamConfID();

}
