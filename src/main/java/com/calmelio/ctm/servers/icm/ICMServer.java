/*
 * Models an ICM server's addresses and TLS setting, and reads the server edition through whatever
 * server control is attached. The force-TLS flag is held locally and pushed to the control:
 * setServerControl copies it onto a new control before storing it, and setForceTLS updates the
 * flag and then forwards it to any control already attached. This keeps the flag and the control
 * in step whichever one is set first.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.Server;
import com.calmelio.ctm.servers.errors.ServerControlException;

public class ICMServer extends Server implements IICMServer {
	public static final int DEFAULT_PORT = 3336;
	
	/**
	 * Local copy of the TLS setting, kept across control replacement and reapplied by
	 * setServerControl.
	 */
	private boolean m_bForceTLS;

	
	public ICMServer(NetAddress publicAddress, NetAddress privateAddress) {
		super(publicAddress, privateAddress);
	}
	
	public ICMServer(String sAddress) {
		// The string is parsed with DEFAULT_PORT passed in, and the private address is left null.
		super(parseAddressString(sAddress, DEFAULT_PORT), null);
	}

	public ICMServer(IICMServer server) {
		super(server);
		
		// The TLS flag is copied here in addition to what super(server) copies.
		m_bForceTLS = server.getForceTLS();
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.servers.Server#getServerType()
	 */
	@Override
	public Type getServerType() {
		return IServer.Type.ICM;
	}

	@Override
	public ServerEdition getEdition() {
		IServerControl control = getServerControl();
		if (null == control) {
			return null;
		}
		try {
			// The cast assumes any attached control is an IICMServerControl. A
			// ServerControlException from the query yields null, the same result as having no
			// control.
			return ((IICMServerControl)control).getServerEdition();
		}
		catch (ServerControlException e) {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.servers.icm.IICMServer#getForceTLS()
	 */
	@Override
	public boolean getForceTLS() {
		return m_bForceTLS;
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.servers.Server#setServerControl(com.calmelio.ctm.servers.IServerControl)
	 */
	@Override
	public void setServerControl(IServerControl control) {
		if (null != control) {
			// Applied before super stores the control, so the control is never stored without the
			// current TLS setting.
			control.setForceTLS(m_bForceTLS);
		}
		
		super.setServerControl(control);
	}

	public void setForceTLS(boolean bForceTLS) {
		m_bForceTLS = bForceTLS;

		// With no control attached the flag is only stored, and setServerControl applies it later.
		IServerControl control = getServerControl();
		if (null != control) {
			control.setForceTLS(m_bForceTLS);
		}
	}
}
