/*
 * Forwards the ID and conference to the base class and adds one flag, fixed at construction,
 * telling whether this start is a catch-up.
 */
package com.calmelio.ctm.conference.notifications;

import com.calmelio.ctm.conference.IConference;

public class ConferenceStartedNotification extends ConferenceNotification {

	private boolean isCatchUp;

	public ConferenceStartedNotification(final int iConfID, final IConference conference, final boolean bIsCatchUp) {
		super(iConfID, conference);
		this.isCatchUp = bIsCatchUp;
	}

	public boolean isCatchUp() {
		return this.isCatchUp;
	}

}
