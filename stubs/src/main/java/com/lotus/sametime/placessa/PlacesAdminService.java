// Stand-in for the Sametime SDK (com.lotus.sametime): the places administration of server applications.
package com.lotus.sametime.placessa;

public interface PlacesAdminService {

	void addPlacesDirectoryListener(PlacesDirectoryListener listener);

	void addPlacesAdminListener(PlacesAdminListener listener);

	void addActivity(String placeName, int placeType, String organization, int activityType, byte[] data);

	void removeActivity(String placeName, int placeType, String organization, int activityType);
}
