// Stand-in for the Sametime SDK (com.lotus.sametime): name and type of a place in the places directory.
package com.lotus.sametime.placessa;

public class PlaceInfo {
	private final String m_name;
	private final String m_displayName;
	private final int m_placeType;

	public PlaceInfo(String name, String displayName, int placeType) {
		m_name = name;
		m_displayName = displayName;
		m_placeType = placeType;
	}

	public String getName() {
		return m_name;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public int getPlaceType() {
		return m_placeType;
	}
}
