// Stand-in for the Sametime SDK (com.lotus.sametime): a TCP connection to the community server's port.
package com.lotus.sametime.core.util.connection;

public class SocketConnection implements Connection {
	private final int m_port;
	private final int m_timeout;

	public SocketConnection(int port, int timeout) {
		m_port = port;
		m_timeout = timeout;
	}

	public int getPort() {
		return m_port;
	}

	public int getTimeout() {
		return m_timeout;
	}
}
