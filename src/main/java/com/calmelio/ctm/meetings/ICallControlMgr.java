package com.calmelio.ctm.meetings;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.meetings.errors.MeetingException;

/**
 * Every method except getParticipantCount declares both MeetingException and ConferenceException,
 * so callers must handle both checked types.
 */
public interface ICallControlMgr {
	/**
	 * Dials a request to join a meeting
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participant
	 *            The participant
	 * @param dialType
	 *            The type of the request
	 * @return The initial participant's state
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	IParticipant dialInRequest(String meeting, IParticipant participant, CallType dialType) throws MeetingException, ConferenceException;
	
	/**
	 * Call participant
	 * 
	 * @param meeting
	 *            The name of the meeting
	 * @param participant
	 *            The participant
	 * @return The initial participant's state
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	IParticipant callParticipant(String meeting, String participant) throws MeetingException, ConferenceException;
	
	/**
	 * Call participants in a bulk fashion
	 * 
	 * @param meeting
	 *            The name of the meeting
	 * @param participants
	 *            The participants to call. Default parameters will be attached to the participants
	 * @return The participants with the state created as a result of the call, including error codes
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	IParticipant[] callParticipants(String meeting, String[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * Drop participant
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participant
	 *            The participant
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void dropParticipant(String meeting, IParticipant participant) throws MeetingException, ConferenceException;
	
	/**
	 * Mute a participant
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participant
	 *            The participant
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void muteParticipant(String meeting, IParticipant participant) throws MeetingException, ConferenceException;
	
	/**
	 * Unmute a participant
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participant
	 *            The participant
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void unmuteParticipant(String meeting, IParticipant participant) throws MeetingException, ConferenceException;
	
	/**
	 * Mute all participants + mark in collection.
	 * 
	 * @param meeting
	 *            The meeting
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void muteAllParticipants(String meeting) throws MeetingException, ConferenceException;
	
	/**
	 * Unmute all participants + mark in collection.
	 * 
	 * @param meeting
	 *            The meeting
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void unmuteAllParticipants(String meeting) throws MeetingException, ConferenceException;
	
	/**
	 * Get the state of the call for a specific participant
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participant
	 *            The participant
	 * @return The details of the participant
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	IParticipant getCallStatus(String meeting, IParticipant participant) throws MeetingException, ConferenceException;
	
	/**
	 * Returns the number of participants in a meeting
	 * 
	 * @param meeting
	 * @return Number of participants in a meeting
	 */
	int getParticipantCount(String meeting);
	
	/**
	 * Mute specific participants. Mark them in collection
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participants
	 *            Participants to mute
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void muteParticipants(String meeting, IParticipant[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * Unmute specific participant + mark in collection
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participants
	 *            Participants to unmute
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void unmuteParticipants(String meeting, IParticipant[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * Drops specific participants from the meeting. Marks for drop in collection
	 * 
	 * @param meeting
	 *            The meeting
	 * @param participants
	 *            Participants to drop
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void dropParticipants(String meeting, IParticipant[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * Locks the participant list. Only existing or authorized users can join meetings with locked participant list
	 * 
	 * @param meetingId
	 *            The meeting
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void lockParticipantList(String meetingId) throws MeetingException, ConferenceException;
	
	/**
	 * Unlocks the participant list. Meeting can accept previously unknown and unauthorized participants
	 * 
	 * @param meetingId
	 *            the meeting
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void unlockParticipantList(String meetingId) throws MeetingException, ConferenceException;
	
	/**
	 * Changes the state of the waiting room
	 * 
	 * @param meetingId
	 * @param inWaitingRoom
	 *            <code>true</code> to put the meeting in waiting room, <code>false</code> to start the meeting
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void setWaitingRoomState(String meetingId, boolean inWaitingRoom) throws MeetingException, ConferenceException;
	
	/**
	 * Blocks video for the participants.
	 * 
	 * @param meetingId
	 * @param participants
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void blockParticipantVideo(String meetingId, IParticipant[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * Takes participants on machines with wrong aspect ratio out of the quarantine. When the participant will go out of the layout this method should be called to liberate
	 * them from MCU point of view, so that they can join the other meeting.
	 * 
	 * @param meetingId
	 * @param participants
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void unblockParticipantVideo(String meetingId, IParticipant[] participants) throws MeetingException, ConferenceException;
	
	/**
	 * 
	 * @param meetingId
	 * @param participant
	 * @param descriptor
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void changeParticipantLayout(String meetingId, IParticipant participant, Layout descriptor) throws MeetingException, ConferenceException;
	
	/**
	 * 
	 * @param meetingId
	 * @param participant
	 * @param showDetails
	 *            use <code>true</code> with vsx to view the participant platform
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	IParticipant getParticipantInfo(String meetingId, IParticipant participant, boolean showDetails) throws MeetingException, ConferenceException;
	
	/**
	 * Reads the Layout for one participant; changeParticipantLayout is the matching setter.
	 */
	Layout getParticipantLayout(String meetingId, IParticipant participant) throws MeetingException, ConferenceException;
	
	/**
	 * Unlike getParticipantCount, this can fail with checked exceptions, so a missing meeting
	 * shows up here as an error, not as a number.
	 */
	IParticipant[] listParticipants(String meetingId) throws MeetingException, ConferenceException;
	
	/**
	 * This and the layout calls below take an ownerID next to meetingId. IMeeting.getOwnerID may
	 * return null, so callers must choose what to pass for a meeting with no owner.
	 */
	void enableVideoFrameTitle(String meetingId, String ownerID, IParticipant participant, boolean enable) throws MeetingException, ConferenceException;
	
	/**
	 * The boolean sets the mode on or off; the call does not toggle it.
	 */
	void enableNoSelfSeeLayoutMode(String meetingId, String ownerID, IParticipant participant, boolean enable) throws MeetingException, ConferenceException;
	
	/**
	 * The mode comes from Layout.DynamicMode, so only values of that enum can be passed.
	 */
	void setDynamicLayoutMode(String meetingId, String ownerID, IParticipant participant, Layout.DynamicMode mode) throws MeetingException, ConferenceException;
	
	/**
	 * The geometry is a plain int; no valid range is checked or given in this interface.
	 */
	void setLayoutGeometry(String meetingId, String ownerID, IParticipant participant, int geometry) throws MeetingException, ConferenceException;
	
	/**
	 * Four overloads place a participant in a layout: by one position, by several positions, by
	 * one row and column, or by several rows and columns.
	 */
	void setParticipantInLayout(String meetingId, String ownerID, IParticipant participantToChange, IParticipant participantToSet, int position) throws MeetingException,
			ConferenceException;
	
	/**
	 * The array form sets several positions in one call.
	 */
	void setParticipantInLayout(String meetingId, String ownerID, IParticipant participantToChange, IParticipant participantToSet, int[] positions) throws MeetingException,
			ConferenceException;
	
	/**
	 * This form addresses a layout cell by row and column, not by position index.
	 */
	void setParticipantInLayout(String meetingId, String ownerID, IParticipant participantToChange, int row, int column) throws MeetingException, ConferenceException;
	
	/**
	 * Rows and columns come as two separate arrays.
	 */
	void setParticipantInLayout(String meetingId, String ownerID, IParticipant participantToChange, int[] rows, int[] columns) throws MeetingException, ConferenceException;
	
	/**
	 * IMeeting.getLecturer returns a single participant, so a meeting has at most one lecturer at
	 * a time.
	 */
	void setLecturer(String meetingId, IParticipant participant, boolean isVideoSwitchingMode) throws MeetingException, ConferenceException;
	
	/**
	 * Takes no participant because it clears the meeting's one lecturer.
	 */
	void unsetLecturer(String meetingId) throws MeetingException, ConferenceException;
	
	/**
	 * A single boolean sets the hand state both ways; there is no separate lower-hand call.
	 * IMeeting.isRaiseHandEnabled reports whether the meeting offers this.
	 */
	void raiseHand(String meetingId, IParticipant participant, boolean flag) throws MeetingException, ConferenceException;
	
	/**
	 * Takes a calledPartyID and a phone number as strings, not an IParticipant. It still returns
	 * an IParticipant, as callParticipant does.
	 */
	IParticipant callMeBack(String meeting, String calledPartyID, String phoneNumber) throws MeetingException, ConferenceException;
	
	/**
	 * Sender and receiver are both given as IParticipant. IMeeting.isChatEnabled reports the
	 * meeting's chat setting.
	 */
	void sendTextMessage(String meetingId, String message, IParticipant sender, IParticipant receiver) throws MeetingException, ConferenceException;
	
	/**
	 * Send an FECC request to an endpoint
	 * 
	 * @param meetingId
	 * @param participant
	 * @param command
	 *            the command to send to the endpoint
	 * @param parameter
	 *            optional parameter, use <code>null</code> if not needed
	 * @throws MeetingException
	 * @throws ConferenceException
	 */
	void sendFECC(String meetingId, IParticipant participant, String command, String parameter) throws MeetingException, ConferenceException;

}
