package com.calmelio.ctm.servers;

import com.calmelio.ctm.servers.errors.ServerPoolException;

import java.util.Collection;

/**
 * <b>General Description:</b><br>
 * <br>
 * This interface defines a server pool - object that can be used to access registered servers.
 * </p>
 */
public interface IServerPool
{
	/**
	 * Returns server with the specified identifier.
	 * @param id Server identifier.
	 * @return Requested server.
	 * @throws ServerPoolException If there is no server with the specified identifier in the pool.
	 */
	public IServer getServer(int id) throws ServerPoolException;
	
	/**
	 * Enumerates servers of the specified type.
	 * @param serverType Type of servers to return.
	 * @return List of servers registered in the pool.
	 * @throws ServerPoolException If this function is not supported by the implementation.
	 */
	public Collection<IServer> listServers(IServer.Type serverType) throws ServerPoolException;
	
	/**
	 * Enumerates all servers in the pool.
	 * @return List of servers registered in the pool.
	 * @throws ServerPoolException If this function is not supported by the implementation.
	 */
	public Collection<IServer> listServers() throws ServerPoolException;
	
	/**
	 * Adds new server to the pool.
	 * @param server Server object.
	 * @return Identifier of added server.
	 * @throws ServerPoolException If this function is not supported by the implementation or if it has failed.
	 */
	public int addServer(IServer server) throws ServerPoolException;

	/**
	 * Updates information on the server in the pool.
	 * @param server Server object.
	 * @throws ServerPoolException If this function is not supported by the implementation or if it has failed.
	 */
	public void updateServer(IServer server) throws ServerPoolException;
	
	/**
	 * Removes specified server from the pool.
	 * @param id Identifier of the server to remove.
	 * @throws ServerPoolException If this function is not supported by the implementation or if it has failed.
	 */
	public void removeServer(int id) throws ServerPoolException;
}
