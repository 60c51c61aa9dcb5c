// Stand-in for the Sametime SDK (com.lotus.sametime): told of users and attributes of a section.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface SectionListener extends EventListener {

	void usersEntered(SectionEvent event);

	void userLeft(SectionEvent event);

	void addAllowedUsersFailed(SectionEvent event);

	void allowedUsersAdded(SectionEvent event);

	void allowedUsersRemoved(SectionEvent event);

	void removeAllowedUsersFailed(SectionEvent event);

	void setCapacityFailed(SectionEvent event);

	void capacitySet(SectionEvent event);

	void putAttributeFailed(PlaceMemberEvent event);

	void attributeChanged(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);

	void sendFailed(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void queryAttributeFailed(PlaceMemberEvent event);
}
