/*
 * Mutable meeting record that plays both ScheduledMeeting and its ScheduledMeetingDetails:
 * getDetails returns this object itself rather than a separate one. Setters store values as given,
 * with the invitees array and the access object kept by reference. Whether details exist is
 * inferred from the four detail fields, so setting any one of them makes details appear.
 */
package com.calmelio.ctm.schedule.impl;

import com.calmelio.ctm.schedule.MeetingAccess;
import com.calmelio.ctm.schedule.MeetingInvitee;
import com.calmelio.ctm.schedule.ScheduledMeeting;
import com.calmelio.ctm.schedule.ScheduledMeetingDetails;

public class ScheduledMeetingInfo implements ScheduledMeeting, ScheduledMeetingDetails {

	/**
	 * Null unless set; one of the four fields getDetails tests.
	 */
	private MeetingAccess accessInfo;
	private String dialNumber;
	private String id;
	private String location;
	private String recurrenceID;
	private String subject;
	private String zonePrefix;
	private MeetingInvitee[] invitees;
	/**
	 * Left unset, start time and duration read as 0, not null, so 0 cannot be told apart from a
	 * real value.
	 */
	private long startTime;
	private int duration;

	@Override
	public String getDialNumber() {
		return dialNumber;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getRecurrenceID() {
		return recurrenceID;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	// Details are only available when at least one detail field is set
	@Override
	public ScheduledMeetingDetails getDetails() {
		// Example: if only setLocation was called this returns this; an empty invitees array also
		// counts as set, since only null is tested.
		if (null == accessInfo && null == invitees && null == location && null == zonePrefix) {
			return null;
		}
		return this;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public MeetingAccess getAccessInfo() {
		return accessInfo;
	}

	@Override
	public MeetingInvitee[] getInvitees() {
		return invitees;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getZonePrefix() {
		return zonePrefix;
	}

	public void setAccessInfo(MeetingAccess accessInfo) {
		this.accessInfo = accessInfo;
	}

	public void setDialNumber(String dialNumber) {
		this.dialNumber = dialNumber;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setInvitees(MeetingInvitee[] invitees) {
		this.invitees = invitees;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setRecurrenceID(String recurrenceID) {
		this.recurrenceID = recurrenceID;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setZonePrefix(String zonePrefix) {
		this.zonePrefix = zonePrefix;
	}

}
