/*
 * The class alone distinguishes this event; the constructor forwards the conference ID and
 * conference to the base.
 */
package com.calmelio.ctm.conference.notifications;

import com.calmelio.ctm.conference.IConference;

public class ConferenceCascadedNotification extends ConferenceNotification {

	public ConferenceCascadedNotification(final int iConfID, final IConference conference) {
		super(iConfID, conference);
	}

}
