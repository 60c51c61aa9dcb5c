// Stand-in for the Sametime SDK (com.lotus.sametime): the community asks the application to run its activity in a place.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class ActivityServiceEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final MyActivity m_myActivity;

	public ActivityServiceEvent(Object source, MyActivity myActivity) {
		super(source);
		m_myActivity = myActivity;
	}

	public MyActivity getMyActivity() {
		return m_myActivity;
	}
}
