/*
 * One TCP connection as its users see it: it sends packets, reports its remote address, status and
 * last timestamp, and disconnects with a reason.
 */
package com.calmelio.ctm.nio.connectors;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.nio.channels.Packet;

import java.net.InetAddress;

public interface ITCPConnectorSrc {
	public void				send(Packet packet);
	public void				send(Packet packet, boolean fifo) throws Exception;
	public InetAddress		getRemoteAddress();
	public ConnectionStatus getConnectionStatus();
	public long				getLastTS();
	public void				disconnect(Throwable reason);
}
