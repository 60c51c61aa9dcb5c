// Stand-in for the Sametime SDK (com.lotus.sametime): a way to reach the community server.
package com.lotus.sametime.core.util.connection;

public interface Connection {

	int getPort();

	int getTimeout();
}
