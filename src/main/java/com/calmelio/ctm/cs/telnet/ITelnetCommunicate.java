package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.SSLContextFactory;

/**
 * Common capabilities of a CS Telnet client
 */
interface ITelnetCommunicate {
	/**
	 * Set the socket timeout
	 * @param nTimeout the socket timeout
	 */
	public abstract void setTimeout(int nTimeout);

	/**
	 * Set the expected prompt received from the server
	 * @param nPrompt the prompt
	 */
	public abstract void setPrompt(byte nPrompt);

	/**
	 * Set the factory for SSL connections
	 * @param f the SSL context factory
	 */
	public abstract void setSSLContextFactory(SSLContextFactory f);

	/**
	 * Set the debug level
	 * @param b the debug level 
	 */
	public abstract void setDebug(boolean b);

	/**
	 * Set the categories to exclude from the debug dumps.
	 * Categories may be combined with binary-or "|"
	 * @param nCategories the categories bitmap
	 */
	public abstract void setDebugExcludeCategories(int nCategories);

	/**
	 * Set the local adapter address for socket binding (may be null).
	 * @param local the local adapter address
	 */
	public abstract void setLocalAddress(String local);

	/**
	 * Set the local port for socket binding (may be 0).
	 * @param port the local port
	 */
	public abstract void setLocalPort(int port);

	/**
	 * Get the server address
	 * @return the server address
	 */
	public abstract String getServerAddress();

	/**
	 * Get the connection port
	 * @return the connection port 
	 */
	public abstract int getServerPort();

	/**
	 * Get the Telnet password set upon connection. 
	 * @return the fixed Telnet password used for connection
	 */
	public abstract String getTelnetPwd();

	/**
	 * Get last response time stamp
	 * @return the timestamp of CS response
	 */
	public abstract long getLastTS();

	/**
	 * Connect to a Telnet server
	 * 
	 * @param address the CS address
	 * @param port the CS port
	 * @param pwd the Telnet password
	 * @throws TelnetException (and derivatives) any error while communication with the server (including authentication failure)
	 */
	public abstract void connect(String address, int port, String pwd)
			throws TelnetException;

	/**
	 * @see #connect(String, int, String)
	 * @param address the CS address
	 * @param port the CS port 
	 * @param pwd the CS Telnet password
	 */
	public abstract void connectAsynchronously(String address, int port,
			String pwd);

	/**
	 * @see #connect(String, int, String)
	 * @param address the CS address
	 * @param port the CS port
	 * @param pwd the CS Telnet password
	 * @param onSuccess a Runnable to run asynchronously upon successful connection
	 * @param onFailure a Runnable to run asynchronously upon failure in connection attempt
	 */
	public abstract void connectAsynchronously(final String address,
			final int port, final String pwd, final Runnable onSuccess,
			final Runnable onFailure);

	/**
	 * Get the current socket status
	 * @return the status of the socket (see {@link ConnectionStatus})
	 */
	public abstract ConnectionStatus getConnectionStatus();

	/**
	 * Disconnect from the server
	 */
	public abstract void disconnect();

	/**
	 * Disconnect from the server and note the reason
	 * @param reason the disconnect reason
	 */
	public abstract void disconnect(Exception reason);

	/**
	 * Request unicode communications.
	 *
	 * @param on true to set unicode usage on, false for off 
	 * 
	 */
	public abstract void setUnicode(boolean on);

	/**
	 * Set the separator when working in DB mode
	 * @param unitSeparator the unit separator byte
	 */
	public abstract void setUnitSeparator(byte unitSeparator);
}
