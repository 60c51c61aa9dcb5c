// Stand-in for the Sametime SDK (com.lotus.sametime): an activity or section added to or removed from a place, or the place left.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class PlaceEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Place m_place;
	private final Activity m_activity;
	private final int m_activityType;
	private final Section m_section;

	public PlaceEvent(Object source, Place place, Activity activity, int activityType, Section section) {
		super(source);
		m_place = place;
		m_activity = activity;
		m_activityType = activityType;
		m_section = section;
	}

	public Place getPlace() {
		return m_place;
	}

	public Activity getActivity() {
		return m_activity;
	}

	public int getActivityType() {
		return m_activityType;
	}

	public Section getSection() {
		return m_section;
	}
}
