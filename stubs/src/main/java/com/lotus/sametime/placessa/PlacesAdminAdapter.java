// Stand-in for the Sametime SDK (com.lotus.sametime): empty implementation of PlacesAdminListener.
package com.lotus.sametime.placessa;

public class PlacesAdminAdapter implements PlacesAdminListener {

	public void serviceAvailable(PlacesAdminEvent event) {
	}

	public void serviceUnavailable(PlacesAdminEvent event) {
	}

	public void addActivityFailed(PlacesAdminEvent event) {
	}

	public void removeActivityFailed(PlacesAdminEvent event) {
	}

	public void activityRemoved(PlacesAdminEvent event) {
	}
}
