package com.calmelio.ctm.ldap;

import com.calmelio.ctm.util.DebugHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Utility class used to retrieve DNS server entries and directory servers list from DNS servers
 */
public final class DNSUtils {

	/** use this class's package name to retrieve the logger */
	private static final Logger LOGGER = Logger.getLogger(DNSUtils.class.getPackage().getName());

	/**
	 * Get the DNS servers URI from the local system DNS. If the domain name cannot be retrieved from the local
	 * host, then an empty table will be returned as well as if the DNS servers URI cannot be retrieved.
	 * 
	 * @return a table with DNS servers URI (empty if an error occured or if no DNS URI could be retrieved)
	 */
	public static final String[] getDNSServerURIs() {
		String domainName = null;
		try {
			// The domain is everything after the first dot of the canonical host name:
			// "host.corp.example.com" gives "corp.example.com". A name with no dot gives an empty
			// array.
			String hostName = InetAddress.getLocalHost().getCanonicalHostName();
			int index = hostName.indexOf('.');
			if (index == -1) // if invalid domain
				return new String[0]; // return an empty DNS list
			else domainName = hostName.substring(index + 1);
		} catch (final UnknownHostException e) {
			LOGGER.log(Level.WARNING, "Error getting the domain name", e);
			return new String[0];
		}
		return getDNSServerURIs(domainName);
	}

	/**
	 * Get the DNS servers URI from the local system DNS
	 * 
	 * @param domainName
	 *         the domain name for which to get the DNS servers
	 * @return a table with DNS servers URI (empty if an error occured or if no DNS URI could be retrieved)
	 */
	public static final String[] getDNSServerURIs(String domainName) {
		// A null domain fails fast here instead of being appended into the provider URL.
		if (domainName == null) {
			throw new NullPointerException("domainName cannot be null");
		}
		Context dnsContext = null;
		try {
			Hashtable<String, String> dnsEnv = new Hashtable<String, String>();
			dnsEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
			dnsEnv.put(Context.PROVIDER_URL, "dns:///" + domainName);
			dnsContext = new InitialContext(dnsEnv);
			// The provider URL read back from the context environment is taken as a
			// space-separated list of DNS server URIs.
			Hashtable<?, ?> retEnv = dnsContext.getEnvironment();
			Object obj = retEnv.get(Context.PROVIDER_URL);
			String servers;
			if (obj instanceof String) {
				servers = (String) obj;
			} else {
				servers = obj.toString();
			}
			int index = -1;
			int startPosition = 0;
			Collection<String> results = new ArrayList<String>();
			// Splits on single spaces: "a b" gives ["a", "b"], and a string without spaces gives
			// one element. Two adjacent spaces produce an empty entry.
			do {
				index = servers.indexOf(' ', startPosition);
				String server;
				if (index == -1) {
					server = servers.substring(startPosition);
				} else {
					server = servers.substring(startPosition, index);
					startPosition = index + 1;
				}
				results.add(server);
			} while (index != -1);
			return results.toArray(new String[results.size()]);
		} catch (final NamingException e) {
			LOGGER.log(Level.WARNING, "Could not retrieve DNS server list", e);
		} finally {
			if (dnsContext != null) {
				try {
					dnsContext.close();
				} catch (final NamingException e) {
					LOGGER.log(Level.WARNING, "Error closing DNS context", e);
				}
			}
		}
		return new String[0];
	}

	/**
	 * Get LDAP servers from the DNS server
	 * 
	 * @param dnsURI
	 *         the DNS server URI from which to retrieve the directory servers list
	 * @return an array with directory server host names (may be empty)
	 */
	public static String[] getDirectoryServersFromDNS(final String dnsURI) {
		return getDirectoryServersFromDNS(dnsURI, null);
	}

	/**
	 * Get LDAP servers from the DNS server
	 * 
	 * @param dnsURI
	 *         the DNS server URI from which to retrieve the directory servers list
	 * @param localSite
	 *         the site whose entries are requested (or null to query the whole domain)
	 * @return an array with directory server host names (may be empty)
	 */
	public static String[] getDirectoryServersFromDNS(final String dnsURI, final String localSite) {

		// Without a site the query name is "_ldap._tcp". With site "S" it is
		// "_ldap._tcp.S._sites". Both are resolved relative to the domain in dnsURI.
		String dnsServiceName = "_ldap._tcp" + (localSite == null ? "" : "." + localSite + "._sites");
		String[] dnsQueryType = new String[]{"SRV"}; // 'Service (location of)'
		Collection<String> results = new ArrayList<String>();

		DirContext dnsContext = null;
		NamingEnumeration<? extends Attribute> dnsRR = null;

		try {
			// Get the list of Domain Controllers
			Hashtable<String, String> dnsEnv = new Hashtable<String, String>();
			dnsEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
			dnsEnv.put(Context.PROVIDER_URL, dnsURI);
			dnsContext = new InitialDirContext(dnsEnv);

			// Query the SRV records of the domain controllers; the target host is the last field
			Attributes dnsQueryResult = dnsContext.getAttributes(dnsServiceName, dnsQueryType);
			dnsRR = dnsQueryResult.getAll();
			while (dnsRR.hasMore()) {
				Attribute rr = dnsRR.next();
				NamingEnumeration<?> vals = null;
				try {
					vals = rr.getAll();

					while (vals.hasMore()) {

						Object o2 = vals.next();
						if (!(o2 instanceof String)) continue;
						String srv = (String) o2;

						// One of the domain controllers to parse
						int index = srv.lastIndexOf(' ');
						if (index == -1) continue;
						int length = srv.length();
						if (srv.charAt(length - 1) == '.') length--;
						String domainController = srv.substring(index + 1, length);

						try {
							// Only a resolution check; the address is discarded. Targets that do
							// not resolve are logged and skipped.
							InetAddress.getByName(domainController).getHostAddress();
						} catch (final UnknownHostException e) {
							LOGGER.log(Level.WARNING, "Domain Controller not found: " + domainController, e);
							continue;
						}
						results.add(domainController);

					}
				} catch (final NamingException ex) {
					// A failure reading one record's values is logged, and the remaining records
					// are still processed.
					LOGGER.log(Level.WARNING, "Error while retrieving domain controllers", ex);
				} finally {
					if (vals != null) {
						try {
							vals.close();
						} catch (final NamingException ex) {
							LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);
						}
					}
				}
			}

		} catch (final NamingException e) {
			// A failure creating the context or running the query returns whatever was collected
			// so far, which may be empty.
			LOGGER.log(Level.WARNING, "Error while retrieving domain controllers", e);
		} finally {
			if (dnsRR != null) {
				try {
					dnsRR.close();
				} catch (final NamingException e) {
					LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);
				}
			}
			if (dnsContext != null) {
				try {
					dnsContext.close();
				} catch (final NamingException e) {
					LOGGER.log(Level.WARNING, "Error closing DNS context", e);
				}
			}
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * Main Test
	 */
	public static void main(String[] args) {

		// Tries each local DNS server in turn against a fixed site and stops after the first one
		// that yields any controller.
		String[] servers = DNSUtils.getDNSServerURIs();
		for (String s : servers) {
			DebugHelper.writeDebugMessage("Server = [" + s + "]");
			String[] controllers = DNSUtils.getDirectoryServersFromDNS(s, "NewHampshire");
			boolean found = false;
			for (String c : controllers) {
				found = true;
				DebugHelper.writeDebugMessage("Controller = [" + c + "]");
			}
			if (found) break;
		}
	}
}
