// Stand-in for the Sametime SDK (com.lotus.sametime): told of attribute changes of an activity.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface ActivityListener extends EventListener {

	void putAttributeFailed(PlaceMemberEvent event);

	void attributeChanged(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);

	void sendFailed(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void queryAttributeFailed(PlaceMemberEvent event);
}
