// Stand-in for the Sametime SDK (com.lotus.sametime): the answer to an activity added to or removed from a place.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class PlacesAdminEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int m_reason;
	private final int m_activityType;
	private final String m_placeName;
	private final int m_placeType;
	private final String m_organizationName;

	public PlacesAdminEvent(Object source, int reason, int activityType, String placeName, int placeType, String organizationName) {
		super(source);
		m_reason = reason;
		m_activityType = activityType;
		m_placeName = placeName;
		m_placeType = placeType;
		m_organizationName = organizationName;
	}

	public int getReason() {
		return m_reason;
	}

	public int getActivityType() {
		return m_activityType;
	}

	public String getPlaceName() {
		return m_placeName;
	}

	public int getPlaceType() {
		return m_placeType;
	}

	public String getOrganizationName() {
		return m_organizationName;
	}
}
