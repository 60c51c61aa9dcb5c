// Stand-in for the Sametime SDK (com.lotus.sametime): empty implementation of SectionListener.
package com.lotus.sametime.placessa;

public class SectionAdapter implements SectionListener {

	public void usersEntered(SectionEvent event) {
	}

	public void userLeft(SectionEvent event) {
	}

	public void addAllowedUsersFailed(SectionEvent event) {
	}

	public void allowedUsersAdded(SectionEvent event) {
	}

	public void allowedUsersRemoved(SectionEvent event) {
	}

	public void removeAllowedUsersFailed(SectionEvent event) {
	}

	public void setCapacityFailed(SectionEvent event) {
	}

	public void capacitySet(SectionEvent event) {
	}

	public void putAttributeFailed(PlaceMemberEvent event) {
	}

	public void attributeChanged(PlaceMemberEvent event) {
	}

	public void removeAttributeFailed(PlaceMemberEvent event) {
	}

	public void sendFailed(PlaceMemberEvent event) {
	}

	public void attributeRemoved(PlaceMemberEvent event) {
	}

	public void queryAttributeFailed(PlaceMemberEvent event) {
	}
}
