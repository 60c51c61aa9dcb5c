package com.calmelio.ctm.servers;

import com.calmelio.ctm.net.NetAddress;

/**
 * <b>General Description:</b><br>
 * <br>
 * This class contains basic information about server (name, address, port, account, etc).
 * </p>
 */
public interface IServer
{
	/**
	 * Types of servers
	 */
	public enum Type
	{
		/**
		 * Each server reports one of these constants through getServerType(). XMLServerControl
		 * subclasses return the same type, and it is put into the connect and disconnect
		 * notifications. Reordering the constants changes their ordinal() values.
		 */
		CS,
		GATEKEEPER,
		ICM,
		SCOPIA,
		STREAMING,
		RECORDING,
		XMPP,
		SLIDER,
		;
	}
	
	/**
	 * @return Server type.
	 */
	Type getServerType();

	/**
	 * @return Identifier of the server.
	 */
	int getID();

	/**
	 * @return User-friendly name of the server (or null).
	 */
	String getName();

	/**
	 * @return Public IP address of the server.
	 */
	NetAddress getPublicAddress();

	/**
	 * @return Private IP address of the server (or null if no private one).
	 */
	NetAddress getPrivateAddress();

	/**
	 * @return Login name for use with the server (or null).
	 */
	String getLogin();

	/**
	 * @return Password for use with the server (or null).
	 */
	String getPassword();

	/**
	 * @return Server configuration that can be modified and passed to {@link IServerControl#configureServer(IServerConfig, IServerConfig)} method
	 *         (or null, depending on the type of server).
	 */
	IServerConfig getServerConfig();

	/**
	 * @return Handle to use for server communication (to connect, disconnect, etc).
	 */
	IServerControl getServerControl();

	/**
	 * @return IP address to bind the local interface for connections.
	 */
	NetAddress getLocalBindAddress();

	/**
	 * @return Version of server.
	 */
	String getVersion();
};
