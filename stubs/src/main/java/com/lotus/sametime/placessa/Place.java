// Stand-in for the Sametime SDK (com.lotus.sametime): a place (meeting) of the community as the application sees it.
package com.lotus.sametime.placessa;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Place {
	private final String m_name;
	private final int m_type;
	public final Map<Integer, Activity> activities = new ConcurrentHashMap<Integer, Activity>();
	public final Map<String, Section> sections = new ConcurrentHashMap<String, Section>();
	public final Map<String, UserInPlace> users = new ConcurrentHashMap<String, UserInPlace>();
	public final List<PlaceListener> listeners = new CopyOnWriteArrayList<PlaceListener>();

	public Place(String name, int type) {
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public int getType() {
		return m_type;
	}

	/** The application's own activity of that type in this place, or null. */
	public MyActivity getMyActivity(int type) {
		Activity activity = activities.get(type);
		return activity instanceof MyActivity ? (MyActivity) activity : null;
	}

	public void addPlaceListener(PlaceListener listener) {
		listeners.add(listener);
	}
}
