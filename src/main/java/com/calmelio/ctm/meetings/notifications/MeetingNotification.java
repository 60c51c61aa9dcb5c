/*
 * An abstract holder for the IMeeting a notification concerns; subclasses such as
 * EmptyMeetingNotification add their own flags.
 */
package com.calmelio.ctm.meetings.notifications;

import com.calmelio.ctm.meetings.IMeeting;

public abstract class MeetingNotification {

	IMeeting meeting;

	public MeetingNotification(IMeeting meeting) {
		this.meeting = meeting;
	}

	public IMeeting getMeeting() {
		return meeting;
	}
}
