// Stand-in for the Sametime SDK (com.lotus.sametime): told when the community asks for the application's activity.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface ActivityServiceListener extends EventListener {

	void activityRequested(ActivityServiceEvent event);
}
