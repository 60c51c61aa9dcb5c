/*
 * Holds a server's ID, name, addresses, credentials, configuration and control handle, and parses
 * "host", "host:port" or "[host]:port" text into a NetAddress. The ID and local bind address are
 * forwarded to whichever control handle is attached. Setting them before or after attaching the
 * handle gives the same result, because setServerControl pushes the stored values onto the new
 * handle. Empty name, login and password strings are stored as null. getVersion asks the control
 * handle for the version.
 */
package com.calmelio.ctm.servers;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.errors.ServerControlException;

/**
 * <b>General Description:</b><br>
 * <br>
 * This class contains basic information about server (name, address, port, account, etc).
 * </p>
 */
public abstract class Server implements IServer
{
	/**
	 * @param sAddress Address in string form.
	 * @param iDefaultPort Default port.
	 * @return Net address object to initialize instance.
	 */
	public static NetAddress parseAddressString(String sAddress, int iDefaultPort)
	{
		// A bracketed host such as "[::1]:5000" yields host "::1" and port 5000, while "[::1]"
		// alone gets the default port. Without a closing bracket, parsing falls through to the
		// colon rules below.
		if (sAddress.startsWith("["))
		{
			int end = sAddress.indexOf(']');
			if (end > 0)
			{
				String sHost = sAddress.substring(1, end);
				boolean bHasPort = end + 1 < sAddress.length() && sAddress.charAt(end + 1) == ':';
				return new NetAddress(sHost, bHasPort ? Integer.parseInt(sAddress.substring(end + 2)) : iDefaultPort);
			}
		}

		// With no colon, or with several colons as in a bare "fe80::1", the whole string is the
		// host and the default port is used. Exactly one colon splits the string, so "db:8080"
		// gives host "db" and port 8080. A non-numeric port makes Integer.parseInt throw
		// NumberFormatException.
		int ind = sAddress.indexOf(':');
		if (ind < 0 || ind != sAddress.lastIndexOf(':'))
		{
			return new NetAddress(sAddress, iDefaultPort);
		}

		int iPort = Integer.parseInt(sAddress.substring(ind + 1));
		String sParsedAddress = sAddress.substring(0, ind);
		return new NetAddress(sParsedAddress, iPort);
	}

	private int m_iID;
	private String m_sName;
	private NetAddress m_PublicAddress;
	private NetAddress m_PrivateAddress;
	private NetAddress m_LocalBindAddress;
	private String m_sLogin;
	private String m_sPassword;
	private IServerConfig m_Config;
	private IServerControl m_Control;
	
	protected Server(NetAddress publicAddress, NetAddress privateAddress)
	{
		m_PublicAddress = publicAddress;
		m_PrivateAddress = privateAddress;
	}

	protected Server(String sPublicAddress, int iPublicPort, String sPrivateAddress, int iPrivatePort)
	{
		m_PublicAddress = new NetAddress(sPublicAddress, iPublicPort);
		// The private address stays null when none is given, matching getPrivateAddress's
		// contract.
		if (null != sPrivateAddress && sPrivateAddress.length() > 0)
		{
			m_PrivateAddress = new NetAddress(sPrivateAddress, iPrivatePort);
		}
	}

	/**
	 * Copies references, so the config and control handle are shared with the source server.
	 */
	protected Server(IServer server)
	{
		m_iID = server.getID();
		m_sName = server.getName();
		m_sLogin = server.getLogin();
		m_sPassword = server.getPassword();
		m_Control = server.getServerControl();
		m_Config = server.getServerConfig();
		m_PublicAddress = server.getPublicAddress();
		m_PrivateAddress = server.getPrivateAddress();
		m_LocalBindAddress = server.getLocalBindAddress();
	}

	public void setPublicAddress(NetAddress address)
	{
		m_PublicAddress = address;
	}
	
	public void setPrivateAddress(NetAddress address)
	{
		m_PrivateAddress = address;
	}

	public void setLocalBindAddress(NetAddress address)
	{
		m_LocalBindAddress = address;
		// When no handle is attached yet, the value is kept and applied later by setServerControl.
		if (null != m_Control)
		{
			m_Control.setLocalAddress(m_LocalBindAddress);
		}
	}

	public void setName(String sName)
	{
		m_sName = (null != sName && sName.length() > 0) ? sName : null;
	}

	public void setID(int iID)
	{
		m_iID = iID;
		if (null != m_Control)
		{
			m_Control.setServerID(m_iID);
		}
	}

	public void setLogin(String login)
	{
		m_sLogin = (null != login && login.length() > 0) ? login : null;
	}

	public void setPassword(String password)
	{
		m_sPassword = (null != password && password.length() > 0) ? password : null;
	}

	public void setServerConfig(IServerConfig config)
	{
		m_Config = config;
	}

	public void setServerControl(IServerControl control)
	{
		m_Control = control;
		// Syncs the handle with the ID and bind address set so far; a null handle just detaches.
		if (null != m_Control)
		{
			m_Control.setServerID(m_iID);
			m_Control.setLocalAddress(m_LocalBindAddress);
		}
	}
	
	@Override
	public int getID()
	{
		return m_iID;
	}

	@Override
	public String getName()
	{
		return m_sName;
	}

	@Override
	public NetAddress getPublicAddress()
	{
		return m_PublicAddress;
	}

	@Override
	public NetAddress getPrivateAddress()
	{
		return m_PrivateAddress;
	}

	@Override
	public String getLogin()
	{
		return m_sLogin;
	}

	@Override
	public String getPassword()
	{
		return m_sPassword;
	}

	@Override
	public IServerConfig getServerConfig()
	{
		return m_Config;
	}

	@Override
	public IServerControl getServerControl()
	{
		return m_Control;
	}

	@Override
	public NetAddress getLocalBindAddress()
	{
		return m_LocalBindAddress;
	}
	
	@Override
	public String getVersion()
	{
		try
		{
			return getServerControl().getServerVersion();
		}
		catch (ServerControlException ex)
		{
			// A failed version query is reported as null rather than thrown, since
			// IServer.getVersion declares no checked exception.
			return null;
		}
	}
}
