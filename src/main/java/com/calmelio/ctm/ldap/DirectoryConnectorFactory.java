package com.calmelio.ctm.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to create {@link DirectoryConnector}
 */
public final class DirectoryConnectorFactory {

	/** use this class's package name to retrieve the logger */
	private static final Logger LOGGER = Logger.getLogger(DirectoryConnectorFactory.class.getPackage().getName());

	/**
	 * Instantiate a new {@link DirectoryConnector}
	 * 
	 * @param clazz
	 *           The class of the {@link DirectoryConnector} to use
	 * @param server
	 *           The server to connect to
	 * @param port
	 *           The port to use (default port)
	 * @param sslPort
	 *           The SSL port to use (default port)
	 * @param isSSLEnabled
	 *           Indicate if SSL must be used
	 * @param proxyUser
	 *           The proxy user to connect to the server
	 * @param proxyPassword
	 *           The proxy user password to connect to the server
	 * @return a new {@link DirectoryConnector}, or <code>null</code> in case an exception occured
	 */
	public static final DirectoryConnector newInstance(final String clazz, final String server, final int port,
		final int sslPort, final boolean isSSLEnabled, final String proxyUser, final char[] proxyPassword)
		throws LdapException {
		// Uses this factory's own class loader and passes no domain name.
		return newInstance(clazz, DirectoryConnectorFactory.class.getClassLoader(), server, port, sslPort, isSSLEnabled, proxyUser, proxyPassword, null);
	}

	/**
	 * Instantiate a new {@link DirectoryConnector}
	 * 
	 * @param clazz
	 *           The class of the {@link DirectoryConnector} to use
	 * @param cl
	 *           The class loader to load the DirectoryConnector
	 * @param server
	 *           The server to connect to
	 * @param port
	 *           The port to use (default port)
	 * @param sslPort
	 *           The SSL port to use (default port)
	 * @param isSSLEnabled
	 *           Indicate if SSL must be used
	 * @param proxyUser
	 *           The proxy user to connect to the server
	 * @param proxyPassword
	 *           The proxy user password to connect to the server
	 * @return a new {@link DirectoryConnector}, or <code>null</code> in case an exception occured
	 */
	public static final DirectoryConnector newInstance(final String clazz, final ClassLoader cl, final String server, final int port,
		final int sslPort, final boolean isSSLEnabled, final String proxyUser, final char[] proxyPassword)
		throws LdapException {
		return newInstance(clazz, cl, server, port, sslPort, isSSLEnabled, proxyUser, proxyPassword, null);
	}

	/**
	 * Instantiate a new {@link DirectoryConnector}
	 * 
	 * @param clazz
	 *           The class of the {@link DirectoryConnector} to use
	 * @param cl
	 *           The class loader to load the DirectoryConnector
	 * @param server
	 *           The server to connect to
	 * @param port
	 *           The port to use (default port)
	 * @param sslPort
	 *           The SSL port to use (default port)
	 * @param isSSLEnabled
	 *           Indicate if SSL must be used
	 * @param proxyUser
	 *           The proxy user to connect to the server
	 * @param proxyPassword
	 *           The proxy user password to connect to the server
	 * @param domainName
	 *           The domain name the server is connected to (may be used by the
	 *           {@link DirectoryConnector})
	 * @return a new {@link DirectoryConnector}, or <code>null</code> in case an exception occured
	 */
	public static final DirectoryConnector newInstance(final String clazz, final ClassLoader cl, final String server, final int port,
		final int sslPort, final boolean isSSLEnabled, final String proxyUser, final char[] proxyPassword, final String domainName)
		throws LdapException {
		// Only clazz is checked. The other arguments reach init unchecked.
		if (clazz == null) throw new NullPointerException("clazz cannot be null");
		// The password value is never logged, only whether it is null.
		if (LOGGER.isLoggable(Level.CONFIG)) {
			LOGGER.config("Start DirectoryConnectorFactory Configuration");
			LOGGER.config("DirectoryConnector Class [" + clazz + "]");
			LOGGER.config("LDAP Server [" + server + "]");
			LOGGER.config("LDAP Port [" + port + "]");
			LOGGER.config("LDAP SSL Port [" + sslPort + "]");
			LOGGER.config("SSL Enabled [" + isSSLEnabled + "]");
			LOGGER.config("Proxy User [" + proxyUser + "]");
			LOGGER.config("Proxy Password [" + (proxyPassword == null ? "null" : "****") + "]");
			LOGGER.config("Domain Name [" + domainName + "]");
			LOGGER.config("End DirectoryConnectorFactory Configuration");
		}

		try {
			// initialize=true runs the class's static initializers. The class needs an accessible
			// no-argument constructor.
			Class<?> directoryConnectorClass = Class.forName(clazz, true, cl);
			Object o = directoryConnectorClass.newInstance();
			// The assert runs only with assertions enabled. Otherwise a class that is not a
			// DirectoryConnector fails at the cast with ClassCastException, which the catch below
			// turns into a null return.
			assert (o instanceof DirectoryConnector);
			DirectoryConnector dc = (DirectoryConnector) o;
			dc.init(server, port, sslPort, isSSLEnabled, proxyUser, proxyPassword, domainName);
			return dc;
		} catch (final LdapException e) {
			throw e;
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "Error while building the DirectoryConnector", e);
			return null;
		}
	}

}
