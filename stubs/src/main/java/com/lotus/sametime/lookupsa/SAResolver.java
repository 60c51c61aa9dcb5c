// Stand-in for the Sametime SDK (com.lotus.sametime): resolves user names through the community.
package com.lotus.sametime.lookupsa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.sametime.CommunityClient;

public class SAResolver {
	private final CommunityClient m_client;
	public final List<SAResolveListener> listeners = new CopyOnWriteArrayList<SAResolveListener>();

	public SAResolver(CommunityClient client) {
		m_client = client;
	}

	public void addSAResolveListener(SAResolveListener listener) {
		listeners.add(listener);
	}

	public void resolve(String name) {
		m_client.send("RESOLVE", name);
	}
}
