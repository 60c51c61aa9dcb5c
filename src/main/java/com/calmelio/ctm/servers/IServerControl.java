package com.calmelio.ctm.servers;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.errors.ServerControlException;

/**
 * <b>General Description:</b><br>
 * <br>
 * This interface defines the handle for controlling the server.
 * </p>
 */
public interface IServerControl
{
	/**
	 * Sets the ID of the server which this handle belongs to.
	 * @param serverID ID of the server in the server pool.
	 */
	public void setServerID(int serverID);
	
	/**
	 * Returns the ID of the server. 
	 * @return ID of the server.
	 */
	public int getServerID();
	
	/**
	 * Sets the address to bind local network interface for connections to this server.
	 * @param address Address to bind.
	 */
	public void setLocalAddress(NetAddress address);
	
	/**
	 * Connects to the server.
	 * @param address Address (IP and port) to use for connection.
	 * @return Connection status.
	 * @throws ServerControlException If connection has failed.
	 */
	public ConnectionStatus connect(NetAddress address) throws ServerControlException;
	
	/**
	 * Connects to the server with specified credentials.
	 * @param address Address (IP and port) to use for connection.
	 * @param sAccount Account name to use.
	 * @param sPassword Password to use.
	 * @return Connection status.
	 * @throws ServerControlException If connection has failed.
	 */
	public ConnectionStatus connect(NetAddress address, String sAccount, char[] sPassword) throws ServerControlException;
	
	/**
	 * Checks if server is connected.
	 * If server is connected, sends a keep-alive command once in a while to
	 * try and detect if server is alive.
	 * If server has not yet been connected or connection has been disconnected, attempts to reconnect.
	 * @return Connection status.
	 */
	public ConnectionStatus checkConnection();
	
	/**
	 * Disconnects from the server.
	 * @return Connection status.
	 */
	public ConnectionStatus disconnect();

	/**
	 * Disconnects the server while indicating error reason.
	 * @param error Error reason for disconnection.
	 * @return Connection status.
	 */
	public ConnectionStatus disconnect(Exception error);
	
	/**
	 * Retrieves connection status.
	 * @return Connection status.
	 */
	public ConnectionStatus getConnectionStatus();

	/**
	 * @param config Configuration of the server
	 * @param previousServerConfig previous configuration of the server. Can be null
	 * @throws ServerControlException If command failed.
	 */
	public void configureServer(IServerConfig config, IServerConfig previousServerConfig) throws ServerControlException;
	
	/**
	 * @return Current configuration of the server
	 * @throws ServerControlException If command failed.
	 */
	public IServerConfig getServerConfig() throws ServerControlException;
	
	/**
	 * Disconnects server and destroys it so it can no longer be used.
	 */
	public void destroy();

	/**
	 * Sets flag to force using TLS (SSL/TLS) when connecting to servers.<br>
	 * If this flag is set to <code>true</code> and server does not support SSL/TLS, server connection is rejected.
	 * @param bForceTLS Force TLS.
	 */
	public void setForceTLS(boolean bForceTLS);
	
	/**
	 * @return Address of server (as specified during connection).
	 */
	public NetAddress getServerAddress();
	
	/**
	 * @return Version of the server.
	 * @throws ServerControlException If command failed.
	 */
	public String getServerVersion() throws ServerControlException;
}
