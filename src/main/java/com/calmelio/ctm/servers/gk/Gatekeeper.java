/*
 * Models a gatekeeper server whose constructors wrap another IGatekeeper, parse an address string
 * with DEFAULT_PORT, or take a NetAddress; getServerType is final and always returns GATEKEEPER.
 */
package com.calmelio.ctm.servers.gk;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.Server;

/**
 * Gatekeeper server
 */
public class Gatekeeper extends Server implements IGatekeeper {

	public static final int DEFAULT_PORT = 1719;
	
	public Gatekeeper(IGatekeeper server){
		super(server);
	}

	public Gatekeeper(String sAddress){
		super(Server.parseAddressString(sAddress, DEFAULT_PORT), null);
	}

	public Gatekeeper(NetAddress address) {
		super(address, null);
	}

	@Override
	public final Type getServerType() {
		return IServer.Type.GATEKEEPER;
	}
}
