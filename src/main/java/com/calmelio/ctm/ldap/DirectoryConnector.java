package com.calmelio.ctm.ldap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.SortKey;
import javax.net.ssl.SSLHandshakeException;

/**
 * Defines the common characteristics of a directory server connector.
 */
public abstract class DirectoryConnector {

	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(DirectoryConnector.class.getPackage().getName());

	/** Is this connector using SSL. */
	protected boolean sslEnabled = false;

	/** Name of the ldap server. */
	protected String serverName;

	/** Proxy user login ID used in the initial login. */
	String proxyUser;

	/** Proxy user password used in the initial login. */
	char[] proxyPassword;

	/** admin ID provided on this session. */
	protected String adminID;

	/** admin DN provided on this session. */
	protected String adminDN;

	/** Password of the current admin. */
	protected char[] adminPassword;

	/** Port on which the standard ldap server is listening. */
	protected int serverPort;

	/** Port on which the SSL ldap server is listening.  */
	protected int serverPortSSL;

	/** Transport used for directory server sessions. */
	protected ILdapTransport ldapTransport;

	/** Searches now running on ldapTransport; the last one to end stops its session. */
	private int transportUsers;

	/** Transport used to bind for user validation. */
	ILdapTransport adminTransport;

	/** Supported ldap version. */
	int supportedLdapVersion = 2;

	/** User count. */
	int userCount;

	/** DNS host name cache. */
	String dnsHostName;

	/** Computer name. */
	String computerName;

	/** Domain prefix. */
	String domainPrefix;

	/** Domain. */
	String domain;

	/** Default naming context used by subsequent searches. */
	String defaultNamingContext;

	/** Naming context cache. */
	List<String> namingContexts;

	/** Authentication methods available. */
	Set<Authentication> authentication = EnumSet.noneOf(Authentication.class);

	/** Controls available. */
	Set<Controls> controls = EnumSet.noneOf(Controls.class);

	/** Authentication method of the last successful login. */
	protected Authentication currentAuthentication = Authentication.ANONYMOUS;

	/** Valid server flag, will be set after all the caching of attributes is finished. */
	protected boolean validServer = false;

	/** Server's vendor name. */
	protected String vendorName;

	/** Server's vendor version. */
	protected String vendorVersion;

	/**
	 * A collection of attributes that are checked when the ldap server is in setup stage, these attributes contain
	 * information about what ldap version the server supports, what authentication mechanisms it supports, etc?
	 */
	public abstract static class Attributes {

		/** available authentication methods for this directory server. */
		public static final Attributes SUPPORTED_SASL_MECHANISMS = new Attributes("supportedSASLMechanisms") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				// Mechanisms that lookup does not recognise are ignored.
				final Authentication a = Authentication.lookup(value, true);
				if (a != null) {
					connector.addAuthentication(a);
				}
			}
		};

		/** Ldap Version supported by this directory server. */
		public static final Attributes SUPPORTED_LDAP_VERSION = new Attributes("supportedLDAPVersion") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				// Only the exact value "3" changes the version. Other values, such as "2", leave
				// the current one, so a server listing both "2" and "3" ends at 3 in either order.
				if ("3".equals(value)) {
					connector.setVersion(3);
				}
			}
		};

		/**
		 * Host name (decomposed in computer name, domain and domain prefix). <code>
		 * dnsHostName: server.domain.example
		 * computerName server
		 * domainPrefix: domain.example
		 * domain: domain
		 * </code>
		 */
		public static final Attributes DNS_HOST_NAME = new Attributes("dnsHostName") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				connector.setDnsHostName(value);
				// Splits at the first dot, then splits the remainder at its next dot.
				// "dc1.corp.example.com" gives computer "dc1", prefix "corp.example.com", domain
				// "corp". "host" with no dot gives "host" for all three.
				int index = value.indexOf('.');
				String tmp = value;
				if (index != -1) {
					tmp = value.substring(0, index);
				}
				connector.setComputerName(tmp);
				if (index != -1) {
					tmp = value.substring(index + 1);
				}
				connector.setDomainPrefix(tmp);
				index = tmp.indexOf('.');
				if (index != -1) {
					tmp = tmp.substring(0, index);
				}
				connector.setDomain(tmp);
			}
		};

		/** Naming contexts used by this directory server. */
		public static final Attributes NAMING_CONTEXTS = new Attributes("namingContexts") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				connector.addNamingContext(value);
			}
		};

		/** Supported Controls also called Extensions. */
		public static final Attributes SUPPORTED_CONTROL = new Attributes("supportedControl") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				// Controls and extensions share one set. Values that lookup does not recognise are
				// ignored.
				final Controls c = Controls.lookup(value);
				if (c != null) {
					connector.addControls(c);
				}
			}
		};

		/** Supported Controls also called Extensions. */
		public static final Attributes SUPPORTED_EXTENSION = new Attributes("supportedExtension") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				final Controls c = Controls.lookup(value);
				if (c != null) {
					connector.addControls(c);
				}
			}
		};

		/** Vendor name. */
		public static final Attributes VENDOR_NAME = new Attributes("vendorName") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				connector.setVendorName(value);
			}
		};

		/** Server's vendor version. */
		public static final Attributes VENDOR_VERSION = new Attributes("vendorVersion") {
			@Override
			public void checkValue(String value, DirectoryConnector connector) {
				connector.setVendorVersion(value);
			}
		};

		/** Used to store all declared fields in this class. */
		private static final Attributes[] PRIVATE_VALUES = new Attributes[] {
			SUPPORTED_SASL_MECHANISMS,
			SUPPORTED_LDAP_VERSION,
			DNS_HOST_NAME,
			NAMING_CONTEXTS,
			SUPPORTED_CONTROL,
			SUPPORTED_EXTENSION,
			VENDOR_NAME,
			VENDOR_VERSION
		};

		/** Used to return all declared fields for this class. */
		public static final List<Attributes> VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

		/** String representation of this attribute. */
		private final String name;

		/**
		 * Creates this attribute.
		 * @param name String representation of this attribute.
		 */
		protected Attributes(String name) {
			this.name = name;
		}

		/**
		 * Returns the name of this attribute.
		 * @return the name of this attribute.
		 */
		public final String getName() {
			return name;
		}

		/**
		 * Checks the specified value and sets the connector attributes accordingly.
		 * @param value to check.
		 * @param connector to configure.
		 */
		public abstract void checkValue(String value, DirectoryConnector connector);
	}

	/**
	 * Tries to retrieve the CONTEXT attributes declared in <code>Attributes</code>.
	 * @throws LdapException if an error occurs.
	 */
	protected void loadContextAttributes() throws LdapException {
		// create a transport with direct access
		ILdapTransport transport = LdapTransportFactory.newInstance();

		// query helper to retrieve basic information
		GetContextAttributesQueryHelper helper = new GetContextAttributesQueryHelper(this, getAttributes());

		// step 1: perform an anonymous bind
		try {
			// obtain a session
			transport.startSession(this, getPoolingEnvironment(true, this.getDefaultEnvironment()));

			// add default authentication method
			addAuthentication(Authentication.SIMPLE);

			// update status
			this.validServer = true;

			// query for basic information
			transport.search(helper);

			// step 1 completed, return
			return;
		} catch (NamingException e) {
			// A failed anonymous attempt is only logged. The finally block stops the session even
			// on the return path, and the proxy-credential attempt below reuses the same transport
			// and helper.
			LOGGER.log(Level.WARNING, "Error loading context attributes (Anonymous bind)", e);
		} finally {

			// ensure transport is cleaned
			transport.stopSession();
		}

		// step 2: simple bind
		try {
			// obtain a session using the proxy credentials
			transport.startSession(this,
					getPoolingEnvironment(true,
							getInitialSecurityEnvironment(proxyUser, proxyPassword, this.getDefaultEnvironment())));

			// add default authentication method
			addAuthentication(Authentication.SIMPLE);

			// update status
			this.validServer = true;

			// query for basic information
			transport.search(helper);

			// step 2 completed, return
			return;
		} catch (NamingException e) {
			// Unlike the anonymous attempt, a failure here aborts initialization with the wrapped
			// error.
			LOGGER.log(Level.SEVERE, "Error loading context attributes (Simple bind)", e);
			throw wrapException(e);
		} finally {
			// ensure transport is cleaned
			transport.stopSession();
		}
	}

	/**
	 * Returns the environment to be used during the initial session opening.
	 * <p>
	 * This implementation returns the given environment unchanged and is implemented to allow specific
	 * servers workarounds, such as providing a default user during the initial session opening.
	 *
	 * @param user proxy user login ID.
	 * @param password proxy user password.
	 * @param env environment to fill-in and return. If <code>null</code>, a new environment will be created.
	 * @return the environment.
	 */
	protected Hashtable<String, Object> getInitialSecurityEnvironment(String user, char[] password,
			Hashtable<String, Object> env) {
		// The base class adds nothing, so the second attempt in loadContextAttributes binds with
		// the same environment as the first unless a subclass fills in the proxy user here.
		if (env == null) {
			env = new Hashtable<String, Object>();
		}
		return env;
	}

	/**
	 * Returns the list of attributes to be retrieved during the ldap server initialization.
	 * @return the list of attributes to be retrieved during the ldap server initialization.
	 */
	protected Attributes[] getAttributes() {
		// A fresh array on each call. Subclasses override this to change which root attributes are
		// read.
		return Attributes.VALUES.toArray(new Attributes[Attributes.VALUES.size()]);
	}

	/**
	 * Initializes this connection based on given parameters.
	 * @param server Hostname of the ldap server.
	 * @param port Port on which the standard unsecure ldap server is listening.
	 * @param sslPort Port on which the secure ldap server is listening.
	 * @param isSSLEnabled Is this server using secure connections through TLS/SSL.
	 * @param proxyUserName login ID to use in the initial login.
	 * @param proxyPass password to use in the initial login.
	 * @param domainName on which this user is located.
	 * @throws LdapException if an error occurs.
	 */
	public void init(String server, int port, int sslPort, boolean isSSLEnabled, String proxyUserName,
			char[] proxyPass, String domainName) throws LdapException {
		// Only the server name is checked. All fields are assigned before loadContextAttributes,
		// so they remain set even when it throws.
		if (server == null) {
			throw new NullPointerException("server cannot be null");
		}
		serverName = server;
		serverPort = port;
		serverPortSSL = sslPort;
		sslEnabled = isSSLEnabled;
		proxyUser = proxyUserName;
		proxyPassword = proxyPass;
		loadContextAttributes();
	}

	/**
	 * Returns <code>true</code> if the initialization of this connector was succesful.
	 * @return <code>true</code> if the initialization of this connector was succesful.
	 */
	public boolean isValidServer() {
		return validServer;
	}

	/**
	 * Sets this connector valid status.
	 * @param validServer new status.
	 */
	public void setValidServer(boolean validServer) {
		this.validServer = validServer;
	}

	/**
	 * Attemps to login the specified user againts the default naming context of this server.
	 * @param userName login ID of the user to login.
	 * @param userPassword password; must not be <code>null</code> or empty.
	 * @param userDN DN of the user to login; must not be <code>null</code> or empty.
	 * @return <code>true</code> if user was found and password matched.
	 * @throws LdapException if an error occurs.
	 */
	public boolean login(String userName, char[] userPassword, String userDN) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		// The DN is required although SASL methods bind with userName. userName itself is not
		// checked.
		if (userDN == null || userDN.length() <= 0) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_USER_ID_NULL);
		}
		if (userPassword == null || userPassword.length <= 0) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_PASSWORD_NULL);
		}

		// security and connection environment for the use to login
		Hashtable<String, Object> env = new Hashtable<String, Object>();

		// get a new transport, do not share it
		ILdapTransport transport = LdapTransportFactory.newInstance();

		// EnumSet iterates in the declaration order of Authentication, so that order decides which
		// method is tried first. A thrown exception ends the loop at once, so any method declared
		// before SIMPLE can stop SIMPLE from being tried.
		for (Authentication a : authentication) {
			// reset the environment
			env.clear();

			// generate environment configuration
			env = getPoolingEnvironment(true,
					getSecurityEnvironment(a, userName, userDN, userPassword, getDefaultEnvironment(env)));

			// check for SERVER_FAST_BIND control
			if (isControlAvailable(Controls.SERVER_FAST_BIND)) {
				// Added only when the server listed the fast-bind control during initialization.
				env.put("fast_bind", "true");
			}

			try {
				// attempt to open a connection to the server with the specified configuration
				transport.startSession(this, env);

				// update current adminDN and authentication method in case it was different
				adminDN = userDN;
				// Records the method that bound successfully, so getLdapTransport reopens the
				// shared session with the same mechanism.
				currentAuthentication = a;

				// once logged, try to retrieve the defaultNamingContext-based DN.
				GetObjectDNQueryHelper helper = new GetObjectDNQueryHelper(this, getDefaultNamingContext(), userName,
						SearchScope.SUBTREE);
				transport.search(helper);

				// grab the DN
				String tmp = helper.getObjectDN();
				// When the search finds no DN, the DN supplied by the caller stays as adminDN.
				if (tmp != null && tmp.length() > 0) {
					adminDN = tmp;
				}

				// validation successful
				return true;
			} catch (NamingException e) {

				// ensure methods are instrumented to return NULL when a returned exception does not qualify as
				// critical
				LdapException le = getExceptionForAuthentication(a, wrapException(e));
				// For SIMPLE, every error other than communication or certificate failure becomes
				// null here, so the loop moves on and may end with false. For any other method the
				// first failure is thrown to the caller.
				if (le != null) {
					throw le;
				}
			} finally {
				// one way or another we're finished with this connection
				transport.stopSession();
			}
		}

		// at this point we haven't returned nor thrown an exception
		return false;
	}

	/**
	 * Decides whether a failed login attempt should be reported. For <code>SIMPLE</code> authentication only
	 * communication and certificate errors are returned; other methods always return the exception.
	 * @param a currently processed authentication method.
	 * @param e thrown, unwrapped exception.
	 * @return <code>null</code> if exception should be swallowed and dealed with by <code>login()</code>.
	 */
	protected LdapException getExceptionForAuthentication(Authentication a, LdapException e) {
		// Only the two error codes that point at the connection itself are reported for SIMPLE. A
		// wrong password under SIMPLE is treated as a plain login failure.
		if (a == Authentication.SIMPLE && e.getErrorCode() != ErrorCodes.LDAP_COMMUNICATION_EXCEPTION &&
				e.getErrorCode() != ErrorCodes.DIRECTORY_INVALID_CERTIFICATE) {
			e = null;
		}
		return e;
	}

	/**
	 * Sets the user to use for future administration and searching activities.
	 * If the login fails, <code>ANONYMOUS</code> is returned and the current admin is kept.
	 * @param userName name of the admin to login.
	 * @param userDN DN of the admin to login.
	 * @param userPassword password of the admin to login.
	 * @return the type of proxy absorbed.
	 * @throws LdapException if this directory server connection is not started or the login fails with an error.
	 */
	public ProxyUserType setAdminUser(String userName, String userDN, char[] userPassword) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		ProxyUserType type = ProxyUserType.ANONYMOUS;
		// A false login leaves adminID and adminPassword as they were. Errors from login
		// propagate.
		if (login(userName, userPassword, userDN)) {
			type = ProxyUserType.USER;
			adminID = userName;
			// The caller's array itself is stored, not a copy, so later changes to that array
			// change the stored password.
			adminPassword = userPassword;
		}
		return type;
	}

	/**
	 * Given a user retrieves the appropriate user.
	 * <p>
	 * Retrieves the user having the same login ID as the user provided and then uses
	 * <code>login(String userName, char[] userPassword, String userDN)</code>.
	 * <p>
	 * Returns <code>null</code> if no user is found with the given login ID or if this user's password does not match
	 * the one provided.
	 *
	 * @param user User to validate
	 * @param password Password to validate
	 * @return ILdapUser with provided credentials or <code>null</code>.
	 * @throws LdapException if an error occurs.
	 */
	public ILdapUser validateUser(String user, char[] password) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}

		// try to retrieve the user
		ILdapUser u = getUser(user);

		// if a user was found
		if (u != null) {
			// The login ID and DN come from the found entry's properties, not from the text the
			// caller typed.
			Map<String, String> props = u.getProperties();
			// login() records the DN and method it bound with as the admin's; the admin session
			// stays the admin's after a user is checked.
			synchronized (this) {
				String dn = adminDN;
				Authentication method = currentAuthentication;
				// attempt to match the user password
				try {
					if (!login(props.get(DirectoryAttributes.ATTR_NAME.toString()), password, props.get(DirectoryAttributes.DN
							.toString()))) {
						// Null is also returned when login answers false. Login errors other than those
						// swallowed for SIMPLE propagate.
						u = null;
					}
				} finally {
					adminDN = dn;
					currentAuthentication = method;
				}
			}
		}

		return u;
	}

	/**
	 * Retrieves the user having the given login ID.
	 *
	 * @param user login ID of the user to search
	 * @return the user, or <code>null</code> if none or more than one user matches.
	 * @throws LdapException if an error occurs.
	 */
	public ILdapUser getUser(String user) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}

		// generate the filter
		String filter = "(" + this.getLoginIDAttribute() + "=" + escapeFilterValue(user) + ")";

		// get a helper
		GetUsersQueryHelper helper = new GetUsersQueryHelper(this, getDefaultNamingContext(), filter,
				this.getDefaultAttributeMap(), SearchScope.SUBTREE);

		// retrieve transport and perform query helper
		ILdapTransport transport = getLdapTransport();
		try {
			transport.search(helper);
		} catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Error searching for user: [" + user + "]", e);
			throw wrapException(e);
		} finally {
			// The session is stopped once no search uses it, whether this one succeeded or failed.
			releaseLdapTransport();
		}

		// now retrieve the user from the helper
		List<ILdapUser> users = helper.getUsers();
		// no user is returned when the login ID is not unique
		return (users.size() != 1) ? null : users.get(0);
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 * @param value the raw value, may be <code>null</code>.
	 * @return the escaped value, or <code>null</code> if <code>value</code> is <code>null</code>.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			// Null stays null. String concatenation in getUser then puts the text "null" into the
			// filter.
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		// Escapes the filter metacharacters as backslash plus two hex digits, so "a*(b)" becomes
		// "a\2a\28b\29". Other characters pass unchanged.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	//
	// ------------------------- PUBLIC API ---------------- //
	//

	/**
	 * Attempts to retrieve a transport already initialized on which there's a session.
	 * @return the transport.
	 * @throws LdapException in case an error occurs when re-initializing a connection that has broken.
	 */
	protected synchronized ILdapTransport getLdapTransport() throws LdapException {
		if (ldapTransport == null) {
			ldapTransport = LdapTransportFactory.newInstance();
		}
		// Reopens the shared transport with the credentials and method of the last successful
		// login.
		if (!ldapTransport.isConnected()) {
			// obtain the security environment with the current credentials
			Hashtable<String, Object> env = getPoolingEnvironment(true, getSecurityEnvironment(currentAuthentication,
					getAdminID(), getAdminDN(), getAdminPassword(), this.getDefaultEnvironment()));
			try {
				ldapTransport.startSession(this, env);
			} catch (NamingException e) {
				LOGGER.log(Level.SEVERE, "Error trying to start LDAP session", e);
				throw wrapException(e);
			}
		}
		transportUsers++;
		return ldapTransport;
	}

	/**
	 * Ends a search's use of the transport of getLdapTransport; the last search to end stops its
	 * session.
	 */
	protected synchronized void releaseLdapTransport() {
		if (0 == --transportUsers) {
			ldapTransport.stopSession();
		}
	}

	/**
	 * Retrieves the current administrator user id. The current administrator is the user that has been latestly used in
	 * a <code>login()</code> call.
	 * @return the administrator user id.
	 */
	public String getAdminID() {
		return adminID;
	}

	/**
	 * Retrieves the current administrator user DN. The current administrator is the user that has been latestly used in
	 * a <code>login()</code> call.
	 * @return the administrator user DN.
	 */
	public String getAdminDN() {
		return adminDN;
	}

	/**
	 * Retrieves a clone of the current administrator user id password. The current administrator is the user that has
	 * been latestly used in a <code>login()</code> call.
	 * @return the administrator user id password.
	 */
	public char[] getAdminPassword() {
		// A copy is returned, so callers cannot alter the stored password.
		return adminPassword == null ? null : adminPassword.clone();
	}

	/**
	 * Searches for all the users.
	 *
	 * @param filter String containing the portion of the search
	 * @param sortKeys List of attributes to sort the search
	 * @param startIndex Result offset when paging
	 * @param pageSize Result count when paging
	 * @param folderID scope ID
	 * @param scope <code>SearchScope</code>
	 * @return <code>ILdapUser</code> users
	 * @throws LdapException if an error occurs.
	 */
	@SuppressWarnings("rawtypes")
	public Collection<? extends ILdapUser> getUsers(String filter, List<SortKey> sortKeys, int startIndex,
			int pageSize, String folderID, SearchScope scope) throws LdapException {
		// An empty raw list means no extra controls are applied.
		return getUsers(filter, sortKeys, startIndex, pageSize, folderID, scope, getDefaultAttributeMap(),
				new ArrayList());
	}

	/**
	 * Searches for all the users.
	 * @param filter String containing the portion of the search.
	 * @param sortKeys List of attributes to sort the search.
	 * @param startIndex Result offset when paging.
	 * @param pageSize Result count when paging.
	 * @param folderID scope ID.
	 * @param scope <code>SearchScope</code> of the search.
	 * @param map which correlates attributes to be retrieved in the search.
	 * @param controlList a list of controls to be applied to the search.
	 * @return <code>ILdapUser</code> to whom this call has retrieved attributes.
	 * @throws LdapException if an error occurs.
	 */
	public Collection<? extends ILdapUser> getUsers(String filter, List<SortKey> sortKeys, int startIndex,
			int pageSize, String folderID, SearchScope scope, Map<DirectoryAttributes, DirectoryServerAttributes> map,
			List<Control> controlList) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}

		// generate helper
		GetUsersQueryHelper helper = new GetUsersQueryHelper(this, getSearchBase(folderID), getUserFilter(filter), map,
				scope, startIndex, pageSize, sortKeys, controlList);

		// perform the search
		ILdapTransport transport = getLdapTransport();
		try {
			transport.search(helper);
		} catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Error searching for users", e);
			throw wrapException(e);
		} finally {
			releaseLdapTransport();
		}

		// grab the results
		return helper.getUsers();
	}

	/**
	 * Gets the total number of users in the directory filtering the count with the filter specified.
	 *
	 * @param folder Folder to search count <code>null</code> for all
	 * @param filter String with the filter for the search <code>null</code> for all
	 * @return int count of users
	 * @throws LdapException thrown
	 */
	public int getUserCount(String folder, String filter) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		GetUserCountQueryHelper helper = new GetUserCountQueryHelper(this, getSearchBase(folder), getUserFilter(filter));
		ILdapTransport transport = getLdapTransport();
		try {
			transport.search(helper);
		} catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Error counting LDAP users", e);
			throw wrapException(e);
		} finally {
			releaseLdapTransport();
		}
		return helper.getCount();
	}

	/**
	 * Retrieves the filter with which users are retrieved.
	 *
	 * @param filter filter value specified.
	 * @return the filter.
	 */
	protected String getUserFilter(String filter) {
		// must always retrieve at least some users!
		StringBuilder buff = new StringBuilder("(objectclass=inetorgPerson)");
		// add the user specified filter
		if (filter != null && filter.length() > 0) {
			// A non-empty caller filter is ANDed with the person class: "(mail=a*)" gives
			// "(&(objectclass=inetorgPerson)(mail=a*))". The caller filter is appended unescaped
			// and must be a complete parenthesised component.
			buff.insert(0, "(&");
			buff.append(filter);
			buff.append(')');
		}
		return buff.toString();
	}

	/**
	 * Retrieves the search base for a given preffix.
	 * If <code>search</code> is <code>null</code> or "root" then <code>getDefaultNamingContext()</code> is used,
	 * otherwise <code>search</code> itself is the search base.
	 *
	 * @param search string.
	 * @return the search base for <code>search</code>.
	 */
	protected String getSearchBase(String search) {
		String base;
		// Null or "root" in any case selects the default naming context. An empty string is used
		// as the base itself.
		if (search == null || "root".equalsIgnoreCase(search)) {
			base = getDefaultNamingContext();
		} else {
			base = search;
		}
		return base;
	}

	/**
	 * Returns a list containing all the partitions available.
	 *
	 * @return List containing all the partitions available.
	 * @throws LdapException if an error occurs.
	 */
	public List<String> listPartitions() throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		// The base class reports no partitions. Overriding classes supply their own list.
		return new ArrayList<String>();
	}

	/**
	 * Retrieves all the valid children for a given path.
	 *
	 * @param rootFolder Entry to search children for
	 * @param filter String filter
	 * @param pageSize size of result
	 * @param sortKeys list of attributes to sort the result
	 * @param recursive consider also grandchildren
	 * @return Array containing path names of all children
	 * @throws LdapException is thrown
	 */
	public String[] getChildren(String rootFolder, String filter, int pageSize, List<SortKey> sortKeys,
			boolean recursive) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		GetChildrenQueryHelper helper = new GetChildrenQueryHelper(this, getSearchBase(rootFolder),
				getChildrenFilter(filter), recursive);
		ILdapTransport transport = getLdapTransport();
		try {
			transport.search(helper);
		} catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Error obtaining valid children of LDAP entry: " + rootFolder, e);
			throw wrapException(e);
		} finally {
			releaseLdapTransport();
		}
		return helper.getChildren();
	}

	/**
	 * Retrieves the count of all valid children for a given path.
	 *
	 * @param rootFolder Entry to search children for
	 * @param filter String filter
	 * @param recursive consider also grandchildren
	 * @return the number of children
	 * @throws LdapException is thrown
	 */
	public int getChildrenCount(String rootFolder, String filter, boolean recursive) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		GetChildrenCountQueryHelper helper = new GetChildrenCountQueryHelper(this, getSearchBase(rootFolder),
				getChildrenFilter(filter), recursive);
		ILdapTransport transport = getLdapTransport();
		try {
			transport.search(helper);
		} catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Error counting valid children of LDAP entry: " + rootFolder, e);
			throw wrapException(e);
		} finally {
			releaseLdapTransport();
		}
		return helper.getChildrenCount();
	}

	/**
	 * Retrieves a filter to be used with all ldap searches for children of a given entry.
	 * <p>
	 * This implementation will filter those node that are of the following types:
	 * <ul>
	 * <li><code>organizationalUnit</code></li>
	 * <li><code>groupOfNames</code></li>
	 * <li><code>groupOfUniqueNames</code></li>
	 * </ul>
	 * That is, <code>filter</code> will always be ignored.
	 * @param filter used to search.
	 * @return the filter for children queries.
	 */
	protected String getChildrenFilter(String filter) {
		// The caller's filter is ignored. Subclasses may override this to honour it.
		return "(|(objectclass=organizationalUnit)(objectclass=groupOfNames)(objectclass=groupOfUniqueNames))";
	}

	//
	// ------------------------- NON-PUBLIC
	// API ----------------------------------- //
	//

	/**
	 * Helper method to convert SearcResults into ILdapUsers.
	 *
	 * @param sr <code>SearchResult</code> to be converted into a <code>ILdapUser</code>
	 * @param map which correlates attributes to be retrieved in the search.
	 * @return ILdapUser
	 */
	protected ILdapUser convertToLdapUser(SearchResult sr, Map<DirectoryAttributes, DirectoryServerAttributes> map) {

		javax.naming.directory.Attributes attributes = sr.getAttributes();
		assert attributes != null;
		String dn;
		String cn;
		String loginName;
		String lastName;
		String firstName;
		String mail;
		String phone;
		String mobile;
		String otherPhone;
		String ipPhone;

		// A case-ignoring Attributes lets each mapped name be looked up directly. Otherwise every
		// attribute is scanned and its ID is compared ignoring case.
		if (attributes.isCaseIgnored()) {
			dn = getValue(map.get(DirectoryAttributes.DN), attributes);
			cn = getValue(map.get(DirectoryAttributes.ATTR_COMMONNAME), attributes);
			loginName = getValue(map.get(DirectoryAttributes.ATTR_NAME), attributes);
			lastName = getValue(map.get(DirectoryAttributes.ATTR_LASTNAME), attributes);
			firstName = getValue(map.get(DirectoryAttributes.ATTR_FIRSTNAME), attributes);
			mail = getValue(map.get(DirectoryAttributes.ATTR_EMAIL), attributes);
			phone = getValue(map.get(DirectoryAttributes.ATTR_PHONE), attributes);
			mobile = getValue(map.get(DirectoryAttributes.ATTR_MOBILE), attributes);
			otherPhone = getValue(map.get(DirectoryAttributes.ATTR_OTHERPHONE), attributes);
			ipPhone = getValue(map.get(DirectoryAttributes.ATTR_IP), attributes);
		} else {
			// Starts from "" so firstNonEmpty always has a non-null current value and the length
			// checks below never see null.
			ipPhone = otherPhone = mobile = phone = mail = firstName = lastName = loginName = cn = dn = "";
			NamingEnumeration<? extends Attribute> ne = attributes.getAll();
			try {
				// keep values found in earlier attributes, each attribute only matches one mapping
				while (ne.hasMore()) {
					Attribute attr = ne.next();
					if (attr == null) {
						continue;
					}
					String attrID = attr.getID();
					if (attrID != null && attrID.length() > 0) {
						// firstNonEmpty keeps the first non-empty match, so a later attribute with
						// the same mapping cannot replace a value already found.
						dn = firstNonEmpty(dn, getValue(map.get(DirectoryAttributes.DN), attrID, attr));
						cn = firstNonEmpty(cn, getValue(map.get(DirectoryAttributes.ATTR_COMMONNAME), attrID, attr));
						loginName = firstNonEmpty(loginName, getValue(map.get(DirectoryAttributes.ATTR_NAME), attrID, attr));
						lastName = firstNonEmpty(lastName, getValue(map.get(DirectoryAttributes.ATTR_LASTNAME), attrID, attr));
						firstName = firstNonEmpty(firstName, getValue(map.get(DirectoryAttributes.ATTR_FIRSTNAME), attrID, attr));
						mail = firstNonEmpty(mail, getValue(map.get(DirectoryAttributes.ATTR_EMAIL), attrID, attr));
						phone = firstNonEmpty(phone, getValue(map.get(DirectoryAttributes.ATTR_PHONE), attrID, attr));
						mobile = firstNonEmpty(mobile, getValue(map.get(DirectoryAttributes.ATTR_MOBILE), attrID, attr));
						otherPhone = firstNonEmpty(otherPhone, getValue(map.get(DirectoryAttributes.ATTR_OTHERPHONE), attrID, attr));
						ipPhone = firstNonEmpty(ipPhone, getValue(map.get(DirectoryAttributes.ATTR_IP), attrID, attr));
					}
				}
			} catch (NamingException e) {
				LOGGER.log(Level.WARNING, "Failed to retrieve attributes", e);
			} finally {
				try {
					ne.close();
				} catch (NamingException e) {
					LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);
				}
			}
		}

		LdapUser user = new LdapUser(null, null);

		// Name falls back to the common name when no login ID value was found.
		user.setName(loginName.length() > 0 ? loginName : cn);

		user.setID(dn);

		user.setProperty(DirectoryAttributes.DN.toString(), dn);
		user.setProperty(DirectoryAttributes.ATTR_COMMONNAME.toString(), cn);
		user.setProperty(DirectoryAttributes.ATTR_EMAIL.toString(), mail);
		user.setProperty(DirectoryAttributes.ATTR_PHONE.toString(), phone);
		user.setProperty(DirectoryAttributes.ATTR_MOBILE.toString(), mobile);
		user.setProperty(DirectoryAttributes.ATTR_OTHERPHONE.toString(), otherPhone);
		user.setProperty(DirectoryAttributes.ATTR_IP.toString(), ipPhone);

		StringBuilder tmp = null;

		// Display name is "first last" when both are present ("Jane" and "Doe" give "Jane Doe"),
		// or whichever one exists.
		if (firstName.length() > 0) {
			user.setProperty(DirectoryAttributes.ATTR_FIRSTNAME.toString(), firstName);
			tmp = new StringBuilder(firstName.length());
			tmp.append(firstName);
		}

		if (lastName.length() > 0) {
			user.setProperty(DirectoryAttributes.ATTR_LASTNAME.toString(), lastName);

			if (tmp == null) {
				tmp = new StringBuilder(lastName.length());
			} else {
				tmp.append(" ");
			}
			tmp.append(lastName);
		}

		if (tmp != null) {
			user.setProperty(DirectoryAttributes.ATTR_DISPLAYNAME.toString(), tmp.toString());
			tmp = null;
		} else {
			// With no first or last name the display name is the common name. Failing that it is
			// the user name, which is then the login ID or empty.
			user.setProperty(DirectoryAttributes.ATTR_DISPLAYNAME.toString(), cn.length() > 0 ? cn : user.getName());
		}

		return user;
	}

	/**
	 * Returns <code>current</code> if it is not empty, otherwise <code>candidate</code>.
	 * @param current value found so far.
	 * @param candidate newly found value.
	 * @return the first non-empty value.
	 */
	private static String firstNonEmpty(String current, String candidate) {
		// current must not be null. candidate is returned even when it is also empty.
		return current.length() > 0 ? current : candidate;
	}

	/**
	 * Utility method to retrieve the value of an Attribute, searching in the Attributes collection for its
	 * correspondent name. Its only different in the way we're searching for the specified DirectoryServerAttributes
	 * than the method with the same name and three arguments, where, instead of searching for the name in the
	 * Attributes we already have the correspondent name.
	 * @param ca DirectoryServerAttributes with the attribute to look for to obtain the value
	 * @param attributes in which to look for the value specified by ca.
	 * @return a String representation of the value, or empty String if errors.
	 */
	protected String getValue(DirectoryServerAttributes ca, javax.naming.directory.Attributes attributes) {
		// ca names the server attribute. A null mapping yields "" instead of a lookup.
		return (ca != null) ? getValue(attributes.get(ca.toString())) : "";
	}

	/**
	 * Analyze the specified attribute (id) and looks for value associated the the specified DirectoryServerAttributes.
	 * @param ca DirectoryServerAttributes with the attribute to look for to obtain the value.
	 * @param id Attribute identifier
	 * @param attribute associated with the id
	 * @return a String representation of the value, or empty String if errors.
	 */
	protected String getValue(DirectoryServerAttributes ca, String id, Attribute attribute) {
		// Yields the value only when this attribute's ID equals the mapped name ignoring case, and
		// "" when there is no mapping or the ID differs.
		return (ca != null) ? (id.equalsIgnoreCase(ca.toString())) ? getValue(attribute) : "" : "";
	}

	/**
	 * Returns the first non-empty value found in the provided attribute.
	 * <b>Note:</b> Traverses all the values in the attribute searching for the first non-empty value to return.
	 * @param a the input attribute.
	 * @return the first non-empty value found in the provided attribute.
	 */
	private String getValue(Attribute a) {
		if (a == null) {
			return "";
		}
		NamingEnumeration<?> vals = null;
		try {
			vals = a.getAll();
			while (vals.hasMore()) {
				Object o = vals.next();
				// Non-String values, such as binary byte arrays, are skipped. Only the first
				// non-empty string is returned.
				if (o instanceof String) {
					String tmp = (String) o;
					if (tmp.length() > 0) {
						if (vals.hasMore()) {
							vals.close();
						}
						return tmp;
					}
				}
			}
		} catch (NamingException e) {
			LOGGER.log(Level.WARNING, "Failed to retrieve attributes", e);
		} finally {
			if (vals != null) {
				try {
					vals.close();
				} catch (NamingException e) {
					LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);
				}
			}
		}

		// Reached for a null attribute, an attribute with no non-empty string value, or a read
		// error.
		return "";
	}

	/**
	 * Returns the default attribute map for this connector.
	 * @return the default attribute map for this connector.
	 */
	public Map<DirectoryAttributes, DirectoryServerAttributes> getDefaultAttributeMap() {
		// A new map on each call. The DN and login ID entries follow the overridable attribute
		// getters.
		Map<DirectoryAttributes, DirectoryServerAttributes> result = new HashMap<DirectoryAttributes, DirectoryServerAttributes>();
		result.put(DirectoryAttributes.DN, getDistinguishedNameAttribute());
		result.put(DirectoryAttributes.ATTR_NAME, getLoginIDAttribute());
		result.put(DirectoryAttributes.ATTR_COMMONNAME, CommonAttributes.COMMON_NAME);
		result.put(DirectoryAttributes.ATTR_FIRSTNAME, CommonAttributes.GIVEN_NAME);
		result.put(DirectoryAttributes.ATTR_LASTNAME, CommonAttributes.SURNAME);
		result.put(DirectoryAttributes.ATTR_EMAIL, CommonAttributes.MAIL);
		result.put(DirectoryAttributes.ATTR_PHONE, CommonAttributes.TELEPHONE_NUMBER);
		result.put(DirectoryAttributes.ATTR_MOBILE, CommonAttributes.MOBILE_TELEPHONE_NUMBER);
		result.put(DirectoryAttributes.ATTR_OTHERPHONE, CommonAttributes.HOME_TELEPHONE_NUMBER);
		result.put(DirectoryAttributes.ATTR_IP, CommonAttributes.IP_PHONE);
		return result;
	}

	/**
	 * Returns the basic environment to be used when connecting a session to the directory server.
	 *
	 * @return Hashtable with environment
	 */
	public Hashtable<String, Object> getDefaultEnvironment() {
		return getDefaultEnvironment(null);
	}

	/**
	 * Returns the basic environment to be used when connecting a session to the directory server.
	 *
	 * @param env default environment to fill in.
	 * @return the same environment passed instance.
	 */
	public Hashtable<String, Object> getDefaultEnvironment(Hashtable<String, Object> env) {
		if (env == null) {
			env = new Hashtable<String, Object>();
		}

		// Referrals are not followed; they surface as ReferralException and map to the referral
		// error code. Reads time out after 30000 ms, that is 30 seconds.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.REFERRAL, "throw");
		env.put("com.sun.jndi.ldap.read.timeout", "30000");

		if (isSSLEnabled()) {
			// The URL keeps the ldap scheme. SSL comes from the security protocol entry and the
			// custom socket factory, and only the SSL port differs.
			env.put(Context.PROVIDER_URL, "ldap://" + getServerName() + ":" + getServerPortSSL());
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			env.put("java.naming.ldap.factory.socket", "com.calmelio.ctm.util.LdapSocketFactory");
		} else {
			env.put(Context.PROVIDER_URL, "ldap://" + getServerName() + ":" + getServerPort());
		}
		// Default is an anonymous bind until getSecurityEnvironment replaces it.
		env.put(Context.SECURITY_AUTHENTICATION, "none");
		return env;
	}

	/**
	 * Initialize this connector given the credentials of a user.
	 * @param a authentication method to use.
	 * @param userName user id to login.
	 * @param userDN DN of the user to login.
	 * @param password to login.
	 * @param env with a partial or <code>null</code> environment.
	 * @return Hashtable with full credentials and ready to start a session.
	 */
	public Hashtable<String, Object> getSecurityEnvironment(Authentication a, String userName, String userDN,
			char[] password, Hashtable<String, Object> env) {
		// null is accepted as a base environment
		if (env == null) {
			env = new Hashtable<String, Object>();
		}
		String id = userDN;
		// Cases fall through on purpose. DIGEST_MD5 adds its SASL properties, then takes the
		// CRAM_MD5 step that switches the principal to the login ID, then the SIMPLE step that
		// stores principal and credentials. Any other method sets neither principal nor
		// credentials, only the mechanism name below.
		switch (a) {
		case DIGEST_MD5:
			// SASL quality-of-protection values are listed in order of preference, so plain
			// authentication is asked for first and confidentiality last.
			env.put("javax.security.sasl.qop", "auth,auth-int,auth-conf");
			// Largest receive buffer offered for SASL-wrapped data, in bytes.
			env.put("javax.security.sasl.maxbuf", "16384");
			env.put("javax.security.sasl.strength", "high,medium,low");

			// Specifies one or more space-separated realm strings that should
			// be offered to the client by the login module
			env.put("java.naming.security.sasl.realm", getDomainPrefix());
			// go-on
		case CRAM_MD5:
			// SASL methods bind with the login ID instead of the DN
			id = userName;
			// go-on
		case SIMPLE:
			env.put(Context.SECURITY_PRINCIPAL, id);
			// The password must be non-null for every method that reaches this case. It is copied
			// into a String that stays in the environment table.
			env.put(Context.SECURITY_CREDENTIALS, new String(password));
		default:
			break;
		}
		// This overwrites the "none" put by getDefaultEnvironment. Callers therefore build the
		// default environment first and pass it in here, never the other way round.
		env.put(Context.SECURITY_AUTHENTICATION, a.toString());
		return env;
	}

	/**
	 * Enables or disables connection pooling in the given environment.
	 * @param pool if <code>true</code> then connection pooling is enabled.
	 * @param env with a partial or <code>null</code> environment.
	 * @return the modified environment.
	 */
	public Hashtable<String, Object> getPoolingEnvironment(boolean pool, Hashtable<String, Object> env) {
		// null is accepted as a base environment
		if (env == null) {
			env = new Hashtable<String, Object>();
		}

		// Configures the connection pool for reuse.
		if (pool) {
			// The two pool settings below are JVM-wide system properties, not entries of this
			// environment, so they affect every JNDI LDAP pool in the process. Connections bound
			// with CRAM-MD5 are not in the list and are not pooled.
			env.put("com.sun.jndi.ldap.connect.pool", "true");
			System.setProperty("com.sun.jndi.ldap.connect.pool.authentication", "none simple DIGEST-MD5");
			System.setProperty("com.sun.jndi.ldap.connect.pool.protocol", "plain ssl");
		} else {
			// With pooling off, only the per-environment flag is removed. The system properties
			// set earlier stay in force.
			env.remove("com.sun.jndi.ldap.connect.pool");
		}
		return env;
	}

	/**
	 * Indicates whether the directory server is using a secure connection through TLS/SSL or not.
	 * @return <code>true</code> if TLS/SSL is used in the connections to this ldap server.
	 */
	public boolean isSSLEnabled() {
		return sslEnabled;
	}

	/**
	 * Retrieves the server name as provided by the initialization method <code>init</code>.
	 * @return server name as provided by the initialization method <code>init</code>.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Retrieves the server port as provided by the initialization method <code>init</code>.
	 * @return server port as provided by the initialization method <code>init</code>.
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Retrieves the server secure port as provided by the initialization method <code>init</code>.
	 * @return server secure port as provided by the initialization method <code>init</code>.
	 */
	public int getServerPortSSL() {
		return serverPortSSL;
	}

	/**
	 * Sets the ldap version supported by this connector.
	 * <p>
	 * Could be set during the loading of the context attributes if this directory server returns this attribute value.
	 * @param supportedLdapVersion Version supported
	 */
	protected void setVersion(int supportedLdapVersion) {
		this.supportedLdapVersion = supportedLdapVersion;
	}

	/**
	 * Returns the ldap version that this connector supports.
	 * @return the ldap version that this connector supports.
	 */
	public int getVersion() {
		return supportedLdapVersion;
	}

	/**
	 * Returns the computer name portion of <code>dnsHostName</code>.
	 * @return the computer name portion of <code>dnsHostName</code>.
	 */
	public String getComputerName() {
		return computerName;
	}

	/**
	 * Caches the specified computer name.
	 * @param computerName to cache.
	 */
	protected void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	/**
	 * Returns the dns representation of this directory server.
	 * @return the dns representation of this directory server.
	 */
	public String getDnsHostName() {
		return dnsHostName;
	}

	/**
	 * Caches the specified DNS host name.
	 * @param dnsHostName to cache.
	 */
	protected void setDnsHostName(String dnsHostName) {
		this.dnsHostName = dnsHostName;
	}

	/**
	 * Returns the domain portion of the directory server.
	 * @return the domain portion of the directory server.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Caches the specified domain.
	 * @param domain to cache.
	 */
	protected void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Returns the domain prefix portion of the directory server.
	 * @return the domain prefix portion of the directory server.
	 */
	public String getDomainPrefix() {
		return domainPrefix;
	}

	/**
	 * Caches the domain prefix.
	 * @param domainPrefix to cache.
	 */
	protected void setDomainPrefix(String domainPrefix) {
		this.domainPrefix = domainPrefix;
	}

	/**
	 * Caches the specified naming context.
	 * @param namingContext to cache.
	 */
	protected void addNamingContext(String namingContext) {
		// Null, empty and one-character values are skipped. Entries are stored lower-cased and
		// duplicates are kept.
		if (namingContext != null && namingContext.length() > 1) {
			if (namingContexts == null) {
				namingContexts = new ArrayList<String>();
			}
			namingContexts.add(namingContext.toLowerCase());
		}
	}

	/**
	 * Returns a collection of all the naming contexts available to this connector.
	 * @return a collection of all the naming contexts available to this connector.
	 * @throws LdapException if the server has not been initialized.
	 */
	public Collection<String> getNamingContexts() throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		if (namingContexts == null) {
			return Collections.emptyList();
		} else {
			// Returns a copy, so callers cannot change the cached list. The empty case is an
			// immutable list.
			return new ArrayList<String>(namingContexts);
		}
	}

	/**
	 * Allows to set the default naming context to be used in queries.
	 * @param nc naming context.
	 * @throws LdapException if the context does not exist in the directory server.
	 */
	public void setDefaultNamingContext(String nc) throws LdapException {
		if (!isValidServer()) {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_INVALID_SERVER);
		}
		if (nc != null && nc.length() > 0) {
			// Membership is tested on the lower-cased name, but the default context is stored with
			// the caller's case.
			if (getNamingContexts().contains(nc.toLowerCase())) {
				defaultNamingContext = nc;
			} else {
				throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_NO_CONTEXT, "No naming contexts available");
			}
		} else {
			throw new LdapException(ErrorCodes.EXTERNAL_DIRECTORY_BAD_CONTEXT, "Bad naming context value");
		}
	}

	/**
	 * Returns the current default naming context to be used when querying.
	 * @return the current default naming context to be used in queries, as specified by
	 *         <code>setDefaultNamingContext(String nc)</code>.
	 */
	public String getDefaultNamingContext() {
		return defaultNamingContext;
	}

	/**
	 * Caches the specified authentication method.
	 * @param a to cache.
	 */
	protected void addAuthentication(Authentication a) {
		// EnumSet ignores duplicates, so adding SIMPLE in both initialization steps is harmless.
		authentication.add(a);
	}

	/**
	 * Checks if the specified authentication method is supported by this server.
	 * @param a method to check.
	 * @return <code>true</code> if the specified authentication method is supported by this server.
	 */
	public boolean isAuthenticationAvailable(Authentication a) {
		return authentication.contains(a);
	}

	/**
	 * Adds the specified control to the list of available controls.
	 * @param c to add.
	 */
	public void addControls(Controls c) {
		controls.add(c);
	}

	/**
	 * Returns whether the specified control is supported by this connector.
	 * @param c control to check.
	 * @return <code>true</code> if control is supported.
	 */
	public boolean isControlAvailable(Controls c) {
		return controls.contains(c);
	}

	/**
	 * Returns whether the set of specified controls are supported by this connector.
	 * @param set of controls to check.
	 * @return <code>true</code> if all controls in <code>set</code> are supported.
	 */
	public boolean isControlsAvailable(EnumSet<Controls> set) {
		// An empty set always returns true.
		return controls.containsAll(set);
	}

	/**
	 * Sets this directory server vendor name.
	 * @param vendorName to set.
	 */
	protected void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * Returns this directory server vendor name.
	 * @return this directory server vendor name.
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * Sets this directory server vendor version.
	 * @param vendorVersion to set.
	 */
	protected void setVendorVersion(String vendorVersion) {
		this.vendorVersion = vendorVersion;
	}

	/**
	 * Returns this directory server's vendor version.
	 * @return this directory server's vendor version.
	 */
	public String getVendorVersion() {
		return vendorVersion;
	}

	/**
	 * Generates the filter component for the login ID.
	 *
	 * @return the filter component for the login ID.
	 */
	public CommonAttributes getLoginIDAttribute() {
		return CommonAttributes.COMMON_NAME;
	}

	/**
	 * Generates the filter component for the DN.
	 * <p>
	 * Is implemented to delegate to common LDAP concepts. Directory servers override this method.
	 *
	 * @return the DN where the object is held in the directory and which accounts for the name for a given DirectoryObject.
	 */
	public CommonAttributes getDistinguishedNameAttribute() {
		return CommonAttributes.DISTINGUISHED_NAME;
	}

	/**
	 * Generates the filter component for a user object class.
	 *
	 * @return the filter component for a user object class.
	 */
	public CommonAttributes getUserObjectClassAttribute() {
		return CommonAttributes.PERSON;
	}

	/**
	 * Returns an <code>LdapException</code> representing the LDAP error given the specified <code>cause</code>.
	 * @param cause <code>Throwable</code> originating the error.
	 * @return the <code>LdapException</code> representing the LDAP error given the specified <code>cause</code>.
	 */
	protected LdapException wrapException(Throwable cause) {
		LdapException result;
		// Order matters in this chain. Time and size limit exceptions are subclasses of
		// LimitExceededException, so they must be tested before it or they would all map to the
		// generic limit code.
		if (cause instanceof CommunicationException) {
			Throwable inner = cause.getCause();
			// A failed TLS handshake is reported as a certificate error carrying only the inner
			// message. Any other communication failure keeps the whole cause.
			if (inner instanceof SSLHandshakeException) {
				result = new LdapException(ErrorCodes.DIRECTORY_INVALID_CERTIFICATE, inner.getMessage());
			} else {
				result = new LdapException(ErrorCodes.LDAP_COMMUNICATION_EXCEPTION, cause);
			}
		} else if (cause instanceof TimeLimitExceededException) {
			result = new LdapException(ErrorCodes.LDAP_TIME_LIMIT_EXCEEDED_EXCEPTION, cause);
		} else if (cause instanceof SizeLimitExceededException) {
			result = new LdapException(ErrorCodes.LDAP_SIZE_LIMIT_EXCEEDED_EXCEPTION, cause);
		} else if (cause instanceof AuthenticationNotSupportedException) {
			result = new LdapException(ErrorCodes.LDAP_AUTHENTICATION_NOT_SUPPORTED_EXCEPTION, cause);
		} else if (cause instanceof PartialResultException) {
			result = new LdapException(ErrorCodes.LDAP_PARTIAL_RESULT_EXCEPTION, cause);
		} else if (cause instanceof ReferralException) {
			result = new LdapException(ErrorCodes.LDAP_REFERRAL_EXCEPTION, cause);
		} else if (cause instanceof LimitExceededException) {
			result = new LdapException(ErrorCodes.LDAP_LIMIT_EXCEEDED_EXCEPTION, cause);
		} else if (cause instanceof OperationNotSupportedException) {
			result = new LdapException(ErrorCodes.LDAP_OPERATION_NOT_SUPPORTED_EXCEPTION, cause);
		} else if (cause instanceof NoSuchAttributeException) {
			result = new LdapException(ErrorCodes.LDAP_NO_SUCH_ATTRIBUTE_EXCEPTION, cause);
		} else if (cause instanceof InvalidAttributeIdentifierException) {
			result = new LdapException(ErrorCodes.LDAP_INVALID_ATTRIBUTE_IDENTIFIER_EXCEPTION, cause);
		} else if (cause instanceof InvalidSearchFilterException) {
			result = new LdapException(ErrorCodes.LDAP_INVALID_SEARCH_FILTER_EXCEPTION, cause);
		} else if (cause instanceof InvalidAttributeValueException) {
			result = new LdapException(ErrorCodes.LDAP_INVALID_ATTRIBUTE_VALUE_EXCEPTION, cause);
		} else if (cause instanceof AttributeInUseException) {
			result = new LdapException(ErrorCodes.LDAP_ATTRIBUTE_IN_USE_EXCEPTION, cause);
		} else if (cause instanceof NameNotFoundException) {
			result = new LdapException(ErrorCodes.LDAP_NAME_NOT_FOUND_EXCEPTION, cause);
		} else if (cause instanceof InvalidNameException) {
			result = new LdapException(ErrorCodes.LDAP_INVALID_NAME_EXCEPTION, cause);
		} else if (cause instanceof AuthenticationException) {
			result = new LdapException(ErrorCodes.LDAP_AUTHENTICATION_EXCEPTION, cause);
		} else if (cause instanceof NoPermissionException) {
			result = new LdapException(ErrorCodes.LDAP_NO_PERMISSION_EXCEPTION, cause);
		} else if (cause instanceof ServiceUnavailableException) {
			result = new LdapException(ErrorCodes.LDAP_SERVICE_UNAVAILABLE_EXCEPTION, cause);
		} else if (cause instanceof SchemaViolationException) {
			result = new LdapException(ErrorCodes.LDAP_SCHEMA_VIOLATION_EXCEPTION, cause);
		} else if (cause instanceof ContextNotEmptyException) {
			result = new LdapException(ErrorCodes.LDAP_CONTEXT_NOT_EMPTY_EXCEPTION, cause);
		} else if (cause instanceof NameAlreadyBoundException) {
			result = new LdapException(ErrorCodes.LDAP_NAME_ALREADY_BOUND_EXCEPTION, cause);
		} else if (cause != null) {
			// Any non-null throwable not matched above, including non-JNDI ones, becomes a generic
			// server error. Only a null cause yields the unknown-exception code.
			result = new LdapException(ErrorCodes.SERVER_ERROR, cause);
		} else {
			result = new LdapException(ErrorCodes.LDAP_UNKNOWN_EXCEPTION, "Unknown Exception from JNDI");
		}
		return result;
	}
}
