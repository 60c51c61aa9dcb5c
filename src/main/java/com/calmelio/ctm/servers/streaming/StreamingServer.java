/*
 * Describes a streaming server by its addresses, a maximum port count (default 600), a ports limit
 * (default 150) and an optional virtual address.
 */
package com.calmelio.ctm.servers.streaming;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.Server;

public class StreamingServer extends Server implements IStreamingServer {

	public static final int DEFAULT_PORT = 7640;

	private static final int DEFAULT_MAX_PORTS = 600;

	private int m_iMaxPorts = DEFAULT_MAX_PORTS;
	private int m_iPortsLimit = 150;
	private String m_sVirtualAddress;

	public StreamingServer(NetAddress publicAddress, NetAddress privateAddress) {
		super(publicAddress, privateAddress);
	}

	public StreamingServer(String sAddress) {
		// The string is parsed with DEFAULT_PORT 7640 passed to parseAddressString, and the
		// private address is left null.
		super(parseAddressString(sAddress, DEFAULT_PORT), null);
	}

	public StreamingServer(IStreamingServer server) {
		super(server);
		// Copies the streaming-specific fields from the source after the base constructor has run.
		m_sVirtualAddress = server.getVirtualAddress();
		m_iMaxPorts = server.getMaxPorts();
		m_iPortsLimit = server.getPortsLimit();
	}

	public int getMaxPorts() {
		return m_iMaxPorts;
	}

	public int getPortsLimit() {
		return m_iPortsLimit;
	}

	public IServer.Type getServerType() {
		return IServer.Type.STREAMING;
	}

	public String getVirtualAddress() {
		return m_sVirtualAddress;
	}

	public void setMaxPorts(int iMaxPorts) {
		// Zero or negative values fall back to the default, so setMaxPorts(-5) stores 600.
		m_iMaxPorts = iMaxPorts > 0 ? iMaxPorts : DEFAULT_MAX_PORTS;
	}

	public void setPortsLimit(int iPorts) {
		// Unlike setMaxPorts, the value is stored as given, so it can exceed m_iMaxPorts.
		m_iPortsLimit = iPorts;
	}

	public void setVirtualAddress(String sVirtualAddress) {
		m_sVirtualAddress = sVirtualAddress;
	}

}
