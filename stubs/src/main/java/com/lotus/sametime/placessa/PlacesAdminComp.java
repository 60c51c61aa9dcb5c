// Stand-in for the Sametime SDK (com.lotus.sametime): the places administration component.
package com.lotus.sametime.placessa;

import com.lotus.sametime.core.comparch.STSession;

import standin.sametime.CommunityClient;

public class PlacesAdminComp implements PlacesAdminService {
	private final CommunityClient m_client;

	public PlacesAdminComp(STSession session) {
		m_client = CommunityClient.of(session);
	}

	public void addPlacesDirectoryListener(PlacesDirectoryListener listener) {
		m_client.directoryListeners.add(listener);
	}

	public void addPlacesAdminListener(PlacesAdminListener listener) {
		m_client.adminListeners.add(listener);
	}

	/**
	 * Place type, organization and data are dropped here and in removeActivity; the SDK sends
	 * them.
	 */
	public void addActivity(String placeName, int placeType, String organization, int activityType, byte[] data) {
		m_client.send("ADDACTIVITY", placeName, String.valueOf(activityType));
	}

	public void removeActivity(String placeName, int placeType, String organization, int activityType) {
		m_client.send("REMOVEACTIVITY", placeName, String.valueOf(activityType));
	}
}
