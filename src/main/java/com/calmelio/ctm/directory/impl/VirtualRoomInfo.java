/*
 * Holds the settings of a virtual meeting room: name, number, description, meeting and moderator
 * PINs, meeting type ID, recording, streaming and waiting-room modes, and whether a one-time PIN
 * is required. It extends GenericEntity and implements VirtualRoom. Its copy constructor fills
 * every field from any VirtualRoom, so values from another VirtualRoom implementation can be
 * turned into this class. All fields are plain holders with no validation.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;
import com.calmelio.ctm.directory.VirtualRoom;

/**
 * Every field can be null except the one-time PIN flag, which defaults to false.
 */
public class VirtualRoomInfo extends GenericEntity implements VirtualRoom {

	private static final long	serialVersionUID	= -4469569971875618677L;
	private String						description;
	/**
	 * PINs are held as strings, so leading zeros are kept and no format is enforced.
	 */
	private String						meetingPIN;
	private String						moderatorPIN;
	private String						name;
	private String						number;
	/**
	 * Holds only the ID of a meeting type, not the type itself.
	 */
	private String						meetingTypeID;
	private RecordingMode				recordingMode;
	private StreamingMode				streamingMode;
	private WaitingRoomMode				waitingRoomMode;
	private boolean oneTimePINRequired;

	public VirtualRoomInfo() {
	}

	/**
	 * The base fields come through super first; then each room field is read from the source's
	 * getters, one per field.
	 */
	public VirtualRoomInfo(VirtualRoom virtualRoom) {
		super(virtualRoom);
		description = virtualRoom.getDescription();
		meetingPIN = virtualRoom.getMeetingPIN();
		meetingTypeID = virtualRoom.getMeetingTypeID();
		moderatorPIN = virtualRoom.getModeratorPIN();
		name = virtualRoom.getName();
		number = virtualRoom.getNumber();
		recordingMode = virtualRoom.getRecordingMode();
		streamingMode = virtualRoom.getStreamingMode();
		waitingRoomMode = virtualRoom.getWaitingRoomMode();
		oneTimePINRequired = virtualRoom.isOneTimePINRequired();
	}

	public String getDescription() {
		return description;
	}

	public String getMeetingPIN() {
		return meetingPIN;
	}

	public String getMeetingTypeID() {
		return meetingTypeID;
	}

	public String getModeratorPIN() {
		return moderatorPIN;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public RecordingMode getRecordingMode() {
		return recordingMode;
	}

	public StreamingMode getStreamingMode() {
		return streamingMode;
	}

	public WaitingRoomMode getWaitingRoomMode() {
		return waitingRoomMode;
	}

	public boolean isOneTimePINRequired() {
		return oneTimePINRequired;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMeetingPIN(String meetingPIN) {
		this.meetingPIN = meetingPIN;
	}

	/**
	 * Not checked against any list of meeting types.
	 */
	public void setMeetingTypeID(String meetingTypeID) {
		this.meetingTypeID = meetingTypeID;
	}

	public void setModeratorPIN(String moderatorPIN) {
		this.moderatorPIN = moderatorPIN;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setRecordingMode(RecordingMode recordingMode) {
		this.recordingMode = recordingMode;
	}

	public void setStreamingMode(StreamingMode streamingMode) {
		this.streamingMode = streamingMode;
	}

	public void setWaitingRoomMode(WaitingRoomMode waitingRoomMode) {
		this.waitingRoomMode = waitingRoomMode;
	}

	/**
	 * Stored as given, with no link to the PIN fields.
	 */
	public void setOneTimePINRequired(boolean oneTimePINRequired) {
		this.oneTimePINRequired = oneTimePINRequired;
	}
}
