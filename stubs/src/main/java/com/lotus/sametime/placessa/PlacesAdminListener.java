// Stand-in for the Sametime SDK (com.lotus.sametime): told of the answers of the places administration.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface PlacesAdminListener extends EventListener {

	void serviceAvailable(PlacesAdminEvent event);

	void serviceUnavailable(PlacesAdminEvent event);

	void addActivityFailed(PlacesAdminEvent event);

	void removeActivityFailed(PlacesAdminEvent event);

	void activityRemoved(PlacesAdminEvent event);
}
