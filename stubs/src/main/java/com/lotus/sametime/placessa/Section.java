// Stand-in for the Sametime SDK (com.lotus.sametime): a section of a place, which users enter.
package com.lotus.sametime.placessa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Section {
	private final Place m_place;
	private final String m_id;
	public final List<SectionListener> listeners = new CopyOnWriteArrayList<SectionListener>();

	public Section(Place place, String id) {
		m_place = place;
		m_id = id;
	}

	public void addSectionListener(SectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public String toString() {
		return "Section " + m_id + " of " + m_place.getName();
	}
}
