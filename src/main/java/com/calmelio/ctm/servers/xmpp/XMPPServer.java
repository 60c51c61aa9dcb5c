/*
 * Describes an XMPP server, built as a copy of another, from a string parsed with DEFAULT_PORT
 * 5222, or from one address with no private address; getServerType is final, so it always reports
 * XMPP.
 */
package com.calmelio.ctm.servers.xmpp;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.Server;

public class XMPPServer extends Server implements IXMPPServer {

	public static final int DEFAULT_PORT = 5222;

	public XMPPServer(IXMPPServer server) {
		super(server);
	}

	public XMPPServer(String sAddress)
	{
		super(parseAddressString(sAddress, DEFAULT_PORT), null);
	}

	public XMPPServer(NetAddress address)
	{
		super(address, null);
	}

	@Override
	public final IServer.Type getServerType()
	{
		return IServer.Type.XMPP;
	}

}
