// Stand-in for the Sametime SDK (com.lotus.sametime): a user who entered a place.
package com.lotus.sametime.placessa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STId;

public class UserInPlace extends PlaceMember {
	private final STId m_id;
	private final String m_displayName;
	public final List<UserInPlaceListener> listeners = new CopyOnWriteArrayList<UserInPlaceListener>();

	public UserInPlace(Place place, STId id, String displayName) {
		super(place);
		m_id = id;
		m_displayName = displayName;
	}

	public STId getId() {
		return m_id;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public void addUserInPlaceListener(UserInPlaceListener listener) {
		listeners.add(listener);
	}
}
