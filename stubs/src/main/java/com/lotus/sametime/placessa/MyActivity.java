// Stand-in for the Sametime SDK (com.lotus.sametime): the application's own activity in a place.
package com.lotus.sametime.placessa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.sametime.CommunityClient;

public class MyActivity extends Activity {
	public final List<IncomingMessageListener> messageListeners = new CopyOnWriteArrayList<IncomingMessageListener>();

	public MyActivity(CommunityClient client, Place place, int type) {
		super(client, place, type);
	}

	public void addIncomingMessageListener(IncomingMessageListener listener) {
		messageListeners.add(listener);
	}
}
