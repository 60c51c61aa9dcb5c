// Stand-in for the Sametime SDK (com.lotus.sametime): login of a server application.
package com.lotus.sametime.community;

import com.lotus.sametime.core.util.connection.Connection;

public interface ServerAppService {

	void setConnectivity(Connection[] connections);

	void addLoginListener(LoginListener listener);

	void loginAsServerApp(String host, short loginType, String appName, int[] services);

	void logout();
}
