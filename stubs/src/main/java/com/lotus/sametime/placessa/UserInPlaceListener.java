// Stand-in for the Sametime SDK (com.lotus.sametime): told of a user's attributes and moves in a place.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface UserInPlaceListener extends EventListener {

	void moveToSectionFailed(UserInPlaceEvent event);

	void movedToSection(UserInPlaceEvent event);

	void attributeChanged(PlaceMemberEvent event);
}
