// Stand-in for the Sametime SDK (com.lotus.sametime): places created or destroyed in the community.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class PlacesDirectoryEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final PlaceInfo[] m_createdPlaces;
	private final String m_destroyedPlaceName;

	public PlacesDirectoryEvent(Object source, PlaceInfo[] createdPlaces, String destroyedPlaceName) {
		super(source);
		m_createdPlaces = createdPlaces;
		m_destroyedPlaceName = destroyedPlaceName;
	}

	public PlaceInfo[] getCreatedPlaces() {
		return m_createdPlaces;
	}

	public String getDestroyedPlaceName() {
		return m_destroyedPlaceName;
	}
}
