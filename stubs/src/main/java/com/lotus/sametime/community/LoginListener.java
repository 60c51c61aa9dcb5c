// Stand-in for the Sametime SDK (com.lotus.sametime): told of login and logout.
package com.lotus.sametime.community;

import java.util.EventListener;

public interface LoginListener extends EventListener {

	void loggedIn(LoginEvent event);

	void loggedOut(LoginEvent event);
}
