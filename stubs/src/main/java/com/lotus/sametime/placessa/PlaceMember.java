// Stand-in for the Sametime SDK (com.lotus.sametime): something in a place: an activity or a user.
package com.lotus.sametime.placessa;

public class PlaceMember {
	private final Place m_place;

	public PlaceMember(Place place) {
		m_place = place;
	}

	public Place getPlace() {
		return m_place;
	}
}
