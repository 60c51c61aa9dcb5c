/*
 * Holds directory-wide settings: guest access flags, user authentication flags, maximum bandwidth
 * and the list of available meeting types. The default meeting type is kept only as an ID and is
 * looked up again in the current list each time it is read. So setAvailableMeetingTypes and
 * setDefaultMeetingTypeID can be called in either order, and the default resolves only once both
 * match. toString delegates to BeanUtils to list the properties.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.util.BeanUtils;

/**
 * This class implements the GlobalSettings interface
 */
public class GlobalDirectorySettings implements GlobalSettings {

	private static final long	serialVersionUID	= -5961419802996940518L;
	/**
	 * Kept as an ID, not an object, so the default always points into the current meetingTypes
	 * array.
	 */
	private String						defaultMeetingTypeID;
	/**
	 * Kept as a string, with no numeric check.
	 */
	private String						maxBandwidth;
	private boolean					allowGuestsAccessMeeting;
	private boolean					allowGuestsAccessStartRecording;
	private boolean					allowGuestsAccessWatchRecording;
	private boolean					allowGuestsAccessWebcasts;
	private boolean					onlyAuthenticatedUserCanInvite;
	private boolean					enableUserAuthentication;
	private MeetingType[]				meetingTypes;

	public GlobalDirectorySettings() {
	}

	/**
	 * Copies every setting from any GlobalSettings. The default type is reduced to its ID, and a
	 * null default leaves the ID null.
	 */
	public GlobalDirectorySettings(GlobalSettings settings) {
		this.allowGuestsAccessMeeting = settings.getAllowGuestsAccessMeeting();
		this.allowGuestsAccessStartRecording = settings.getAllowGuestsAccessStartRecording();
		this.allowGuestsAccessWatchRecording = settings.getAllowGuestsAccessWatchRecording();
		this.allowGuestsAccessWebcasts = settings.getAllowGuestsAccessWebcasts();
		this.onlyAuthenticatedUserCanInvite = settings.getOnlyAuthenticatedUserCanInvite();
		this.maxBandwidth = settings.getMaxBandwidth();
		this.enableUserAuthentication = settings.getEnableUserAuthentication();
		this.meetingTypes = settings.getAvailableMeetingTypes();
		MeetingType defaultMeetingType = settings.getDefaultMeetingType();
		if (null != defaultMeetingType) {
			this.defaultMeetingTypeID = defaultMeetingType.getID();
		}
	}

	public boolean getAllowGuestsAccessMeeting() {
		return this.allowGuestsAccessMeeting;
	}

	public boolean getAllowGuestsAccessStartRecording() {
		return this.allowGuestsAccessStartRecording;
	}

	public boolean getAllowGuestsAccessWatchRecording() {
		return this.allowGuestsAccessWatchRecording;
	}

	public boolean getAllowGuestsAccessWebcasts() {
		return this.allowGuestsAccessWebcasts;
	}

	/**
	 * The clone is shallow: callers can't reorder or replace entries in the stored array, but they
	 * receive the same MeetingType objects.
	 */
	public MeetingType[] getAvailableMeetingTypes() {
		// return a clone to guarantee that this one will remain unchanged.
		return (null != this.meetingTypes) ? this.meetingTypes.clone() : new MeetingType[0];
	}

	/**
	 * Scans the list for the first entry whose ID equals the stored default ID, so with duplicate
	 * IDs the earliest wins. It returns null when either the list or the ID is null, or when
	 * nothing matches.
	 */
	public MeetingType getDefaultMeetingType() {
		MeetingType result = null;
		if (null != this.meetingTypes && null != this.defaultMeetingTypeID) {
			for (MeetingType mt : this.meetingTypes) {
				if (this.defaultMeetingTypeID.equals(mt.getID())) {
					result = mt;
					break;
				}
			}
		}
		return result;
	}

	public boolean getEnableUserAuthentication() {
		return this.enableUserAuthentication;
	}

	public String getMaxBandwidth() {
		return this.maxBandwidth;
	}

	public boolean getOnlyAuthenticatedUserCanInvite() {
		return this.onlyAuthenticatedUserCanInvite;
	}

	public void setAllowGuestsAccessMeeting(boolean value) {
		this.allowGuestsAccessMeeting = value;
	}

	public void setAllowGuestsAccessStartRecording(boolean value) {
		this.allowGuestsAccessStartRecording = value;
	}

	public void setAllowGuestsAccessWatchRecording(boolean value) {
		this.allowGuestsAccessWatchRecording = value;
	}

	public void setAllowGuestsAccessWebcasts(boolean value) {
		this.allowGuestsAccessWebcasts = value;
	}

	public void setEnableUserAuthentication(boolean value) {
		this.enableUserAuthentication = value;
	}

	/**
	 * Replacing the list may leave the stored default ID matching nothing, and
	 * getDefaultMeetingType then returns null.
	 */
	public void setAvailableMeetingTypes(MeetingType[] meetingTypes) {
		this.meetingTypes = meetingTypes;
	}

	/**
	 * Not checked against the list here, so an unknown ID only shows up as a null default when
	 * read.
	 */
	public void setDefaultMeetingTypeID(String defaultMeetingTypeID) {
		this.defaultMeetingTypeID = defaultMeetingTypeID;
	}

	public void setMaxBandwidth(String value) {
		this.maxBandwidth = value;
	}

	public void setOnlyAuthenticatedUserCanInvite(boolean value) {
		this.onlyAuthenticatedUserCanInvite = value;
	}

	@Override
	public String toString() {
		return BeanUtils.getPropertiesAsString(this);
	}
}
