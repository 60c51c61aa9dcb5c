// Stand-in for the Sametime SDK (com.lotus.sametime): an activity in a place; its attributes are kept by the community.
package com.lotus.sametime.placessa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STAttribute;

import standin.sametime.CommunityClient;

public class Activity extends PlaceMember {
	private final CommunityClient m_client;
	private final int m_type;
	public final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

	public Activity(CommunityClient client, Place place, int type) {
		super(place);
		m_client = client;
		m_type = type;
	}

	public int getActivityType() {
		return m_type;
	}

	public void putAttribute(STAttribute attribute) {
		m_client.send("PUTATTR", getPlace().getName(), String.valueOf(m_type), String.valueOf(attribute.getKey()),
				attribute.getString());
	}

	public void queryAttribute(int key) {
		m_client.send("QUERYATTR", getPlace().getName(), String.valueOf(m_type), String.valueOf(key));
	}

	public void addActivityListener(ActivityListener listener) {
		listeners.add(listener);
	}

	public void removeActivityListener(ActivityListener listener) {
		listeners.remove(listener);
	}
}
