// Stand-in for the Sametime SDK (com.lotus.sametime): the community component; logs in through standin.sametime.CommunityClient.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;

import standin.sametime.CommunityClient;

public class STBase implements ServerAppService {
	private final CommunityClient m_client;

	public STBase(STSession session) {
		m_client = CommunityClient.of(session);
	}

	public void setConnectivity(Connection[] connections) {
		m_client.setConnectivity(connections);
	}

	public void addLoginListener(LoginListener listener) {
		m_client.loginListeners.add(listener);
	}

	public void loginAsServerApp(String host, short loginType, String appName, int[] services) {
		m_client.login(host, loginType, appName, services);
	}

	public void logout() {
		m_client.logout();
	}
}
