/*
 * Runs the ICM control through an ICM listener instead of a connector, listening on a configurable
 * local port (3340 by default) and connecting with the remote port forced to 0.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.icm.ICMListener;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;

/**
 * ICM server implementation using an ICM listener.
 */
@SuppressWarnings("deprecation")
public class ICMListenerControl extends ICMControl {

	/**
	 * Used when the listener is created, on every change through setLocalPort and as the port of
	 * any local address.
	 */
	private int	m_iLocalPort	= 3340;

	@Override
	public ConnectionStatus connect(NetAddress address) throws ServerControlException {
		// We force remote port to 0 for ICM listener calls
		return super.connect(normalizeRemoteAddress(address));
	}

	@Override
	public ConnectionStatus connect(NetAddress address, String sAccount, char[] pwd) throws ServerControlException {
		return super.connect(normalizeRemoteAddress(address), sAccount, pwd);
	}

	/**
	 * Sets local port for ICM connections.
	 * 
	 * @param iPort
	 *            local port 0 <= port <= 65535
	 */
	public void setLocalPort(int iPort) {
		if (iPort < 0 || iPort > 65535) {
			throw new IllegalArgumentException("Invalid port: " + iPort);
		}
		// The cast assumes the handler came from createXMLAPIHandler in this class; the listener
		// is updated only when the port actually changes.
		if (iPort != m_iLocalPort) {
			m_iLocalPort = iPort;
			((ICMListener) m_XMLAPIHandler).setLocalPort(m_iLocalPort);
		}
	}

	@Override
	public void setLocalAddress(NetAddress address) {
		// Only the host is kept from the given address; its port is replaced by the local port,
		// and a null address gives a null host.
		super.setLocalAddress(new NetAddress(null != address ? address.getHost() : null, m_iLocalPort));
	}

	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		ICMListener icmListener = new ICMListener(this);
		icmListener.setLocalPort(m_iLocalPort);
		return icmListener;
	}

	private NetAddress normalizeRemoteAddress(NetAddress address) {
		// The address must be non-null; whatever port it carries is dropped.
		return new NetAddress(address.getHost(), 0);
	}

}
