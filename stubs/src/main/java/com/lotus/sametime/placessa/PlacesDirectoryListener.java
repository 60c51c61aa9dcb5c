// Stand-in for the Sametime SDK (com.lotus.sametime): told of places created and destroyed.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface PlacesDirectoryListener extends EventListener {

	void placesCreated(PlacesDirectoryEvent event);

	void placeDestroyed(PlacesDirectoryEvent event);

	void placeUpdated(PlacesDirectoryEvent event);
}
