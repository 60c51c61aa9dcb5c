/*
 * Base for conference events. It holds the int conference ID and the IConference given to the
 * protected constructor and exposes both through getters; subclasses add only their type or flags.
 */
package com.calmelio.ctm.conference.notifications;

import com.calmelio.ctm.conference.IConference;

public abstract class ConferenceNotification {

	private IConference conference;

	private int confID;

	protected ConferenceNotification(final int iConfID, final IConference conference) {
		this.confID = iConfID;
		this.conference = conference;
	}

	public int getConferenceID() {
		return this.confID;
	}

	public IConference getConferenceInfo() {
		return this.conference;
	}

}
