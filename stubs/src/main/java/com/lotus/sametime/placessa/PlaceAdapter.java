// Stand-in for the Sametime SDK (com.lotus.sametime): empty implementation of PlaceListener.
package com.lotus.sametime.placessa;

public class PlaceAdapter implements PlaceListener {

	public void placeLeft(PlaceEvent event) {
	}

	public void activityAdded(PlaceEvent event) {
	}

	public void sectionAdded(PlaceEvent event) {
	}

	public void activityRemoved(PlaceEvent event) {
	}

	public void attributeChanged(PlaceMemberEvent event) {
	}

	public void attributeRemoved(PlaceMemberEvent event) {
	}

	public void putAttributeFailed(PlaceMemberEvent event) {
	}

	public void removeAttributeFailed(PlaceMemberEvent event) {
	}
}
