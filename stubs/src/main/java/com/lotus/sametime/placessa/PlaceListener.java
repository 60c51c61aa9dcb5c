// Stand-in for the Sametime SDK (com.lotus.sametime): told of changes in a place.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface PlaceListener extends EventListener {

	void placeLeft(PlaceEvent event);

	void activityAdded(PlaceEvent event);

	void sectionAdded(PlaceEvent event);

	void activityRemoved(PlaceEvent event);

	void attributeChanged(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void putAttributeFailed(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);
}
