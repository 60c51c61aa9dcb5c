/*
 * Read-only view of a streaming server's port counts and its virtual address, on top of IServer.
 */
package com.calmelio.ctm.servers.streaming;

import com.calmelio.ctm.servers.IServer;

public interface IStreamingServer extends IServer {

	public int getMaxPorts();

	public int getPortsLimit();

	public String getVirtualAddress();

}
