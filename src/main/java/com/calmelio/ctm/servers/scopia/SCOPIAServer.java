package com.calmelio.ctm.servers.scopia;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.Server;

public class SCOPIAServer extends Server implements ISCOPIAServer {

	/**
	 * Port used when the address string holds none.
	 */
	public static final int DEFAULT_PORT = 3336; 
	
	public SCOPIAServer(NetAddress publicAddress, NetAddress privateAddress) {
		super(publicAddress, privateAddress);
	}	
	
	/**
	 * Construct a SCOPIA Server from a string representation.
	 * @param sAddress String that represents the server's address;
	 * DEFAULT_PORT is used when it holds no port
	 */
	public SCOPIAServer(String sAddress) {
		// Only a public address is set; the private address stays null.
		super(parseAddressString(sAddress, DEFAULT_PORT), null);
	}	
	
	/**
	 * Copy c-tor.
	 * @param c the SCOPIAServer from which to copy
	 */
	public SCOPIAServer(ISCOPIAServer c) {
		super(c);
	}
	
	@Override
	public IServer.Type getServerType() {
		return IServer.Type.SCOPIA;
	}

}
