// Stand-in for the Sametime SDK (com.lotus.sametime): the activity component.
package com.lotus.sametime.placessa;

import com.lotus.sametime.core.comparch.STSession;

import standin.sametime.CommunityClient;

public class ActivityComp implements ActivityService {
	private final CommunityClient m_client;

	public ActivityComp(STSession session) {
		m_client = CommunityClient.of(session);
	}

	public void addActivityServiceListener(ActivityServiceListener listener) {
		m_client.activityServiceListeners.add(listener);
	}

	/**
	 * This stub drops the data bytes and sends only the place name and activity type; the SDK
	 * passes the data with the acceptance.
	 */
	public void acceptActivity(MyActivity activity, byte[] data) {
		m_client.send("ACCEPT", activity.getPlace().getName(), String.valueOf(activity.getActivityType()));
	}
}
