/*
 * Stores XMPP domain mappings per organization in a Properties object loaded from a file, and
 * answers lookups by building flat keys from an organization, a directory and a search base. init
 * must run first: it sets the file and loads it, and each change is written through save, which
 * throws if init has not run. Readers scan keys by prefix, so results come from memory without
 * touching the file. Every public method except getDirectoryAttributes synchronizes on the
 * instance.
 */
package com.calmelio.ctm.directory.domainmapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.calmelio.ctm.directory.Directory;
import com.calmelio.ctm.util.FileUtils;

/**
 * Keeps the XMPP domain mappings in the properties file domainmappings.properties of the data
 * folder, one line each, rewritten on every change:
 * <pre>
 * appenddomain/&lt;org&gt;=&lt;xmpp domain&gt;
 * type/&lt;org&gt;/&lt;directory&gt;=LDAP_AD|LDAP_DOMINO|LDAP_GENERIC
 * mapping/&lt;org&gt;/&lt;directory&gt;/&lt;search base&gt;=&lt;xmpp domain&gt;
 * </pre>
 * The default organization (null) is written as the empty string.
 */
public class DefaultDomainMappingManager implements IDomainMappingManager {

	private static final String FILE = "domainmappings.properties";

	private static final String APPEND = "appenddomain/";

	private static final String TYPE = "type/";

	private static final String MAPPING = "mapping/";

	/**
	 * Holds every mapping under a flat key; init clears it before reloading, and cleanup clears it
	 * as well.
	 */
	private final Properties m_Mappings = new Properties();

	/**
	 * Null until init runs; save refuses to write while it is null.
	 */
	private File m_File;

	/**
	 * Clearing first means a second init drops in-memory entries that are absent from the file; a
	 * missing file leaves the map empty rather than failing.
	 */
	public synchronized void init() throws DomainMappingException {
		m_File = new File(FileUtils.getDeployDataPath(), FILE);
		m_Mappings.clear();
		if (m_File.exists()) {
			try (InputStream in = new FileInputStream(m_File)) {
				m_Mappings.load(in);
			} catch (IOException e) {
				throw new DomainMappingException("Could not read " + m_File, e);
			}
		}
	}

	/**
	 * Empties memory only, and m_File stays set, so a later change would rewrite the file with
	 * just that change.
	 */
	public synchronized void cleanup() {
		m_Mappings.clear();
	}

	/**
	 * The LDAP attributes whose values may serve as XMPP node names for users of that directory
	 * type.
	 */
	public String[] getDirectoryAttributes(Directory.Type directoryType) {
		// A switch on a null enum throws NullPointerException, so a null type returns an empty
		// array instead.
		if (null == directoryType) {
			return new String[0];
		}
		switch (directoryType) {
			case LDAP_AD:
				return new String[] { "sAMAccountName" };
			// Any type other than LDAP_AD uses uid.
			default:
				return new String[] { "uid" };
		}
	}

	public synchronized String getAppendDomain(String organizationID) {
		// Returns null when no append domain is stored; a null organization reads the default
		// entry, whose key is just appenddomain/.
		return m_Mappings.getProperty(APPEND + org(organizationID));
	}

	public synchronized Directory.Type getDirectoryType(String directoryID, String organizationID) {
		String type = m_Mappings.getProperty(TYPE + org(organizationID) + '/' + directoryID);
		// valueOf throws IllegalArgumentException if the file holds a name that is not a
		// Directory.Type constant.
		return null != type ? Directory.Type.valueOf(type) : null;
	}

	public synchronized Map<String, String> getDomainMappings(String directoryID, String organizationID) {
		// The trailing slash keeps directory d1 from matching d10: for org acme and directory d1
		// the prefix is mapping/acme/d1/, so key mapping/acme/d1/ou=People yields search base
		// ou=People.
		String prefix = MAPPING + org(organizationID) + '/' + directoryID + '/';
		Map<String, String> result = new HashMap<String, String>();
		// Scans every key, so the cost grows with the whole file, not just with this directory.
		for (String key : m_Mappings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.put(key.substring(prefix.length()), m_Mappings.getProperty(key));
			}
		}
		return result;
	}

	public synchronized String[] getDirectories(String organizationID) {
		// Directories are known only from their type/ keys, which setSearchBaseDomainMapping
		// writes with each mapping; the order follows the property name set, not insertion.
		String prefix = TYPE + org(organizationID) + '/';
		List<String> result = new ArrayList<String>();
		for (String key : m_Mappings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.add(key.substring(prefix.length()));
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public synchronized boolean removeDirectory(String directoryID, String organizationID) throws DomainMappingException {
		// Removes the type entry and then every mapping under the directory; the result is true if
		// either existed.
		boolean removed = null != m_Mappings.remove(TYPE + org(organizationID) + '/' + directoryID);
		String prefix = MAPPING + org(organizationID) + '/' + directoryID + '/';
		// stringPropertyNames returns a separate set, so removing properties inside this loop does
		// not disturb the iteration.
		for (String key : m_Mappings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				m_Mappings.remove(key);
				removed = true;
			}
		}
		// Only a real change rewrites the file.
		if (removed) {
			save();
		}
		return removed;
	}

	public synchronized boolean removeSearchBaseDomainMapping(String directoryID, String organizationID, String searchBase,
			String xmppDomain) throws DomainMappingException {
		String key = MAPPING + org(organizationID) + '/' + directoryID + '/' + searchBase;
		String existing = m_Mappings.getProperty(key);
		// A null xmppDomain removes whatever is stored; otherwise the stored domain must match
		// ignoring case, so a stored Example.com matches example.com.
		if (null == existing || (null != xmppDomain && !xmppDomain.equalsIgnoreCase(existing))) {
			return false;
		}
		m_Mappings.remove(key);
		// The type entry stays even when its last mapping goes, so getDirectories still lists the
		// directory.
		save();
		return true;
	}

	/**
	 * A null or empty domain removes the append domain.
	 */
	public synchronized void setAppendDomain(String organizationID, String xmppDomain) throws DomainMappingException {
		// A whitespace-only domain counts as empty; a kept domain is stored trimmed, so " a.b "
		// becomes a.b.
		if (null == xmppDomain || 0 == xmppDomain.trim().length()) {
			m_Mappings.remove(APPEND + org(organizationID));
		} else {
			m_Mappings.setProperty(APPEND + org(organizationID), xmppDomain.trim());
		}
		// Saves even when nothing changed, for example when removing an absent domain.
		save();
	}

	public synchronized void setSearchBaseDomainMapping(String directoryID, String organizationID, Directory.Type directoryType,
			String searchBase, String xmppDomain) throws DomainMappingException {
		// searchBase may be empty but not null; organizationID may be null for the default
		// organization.
		if (null == directoryID || null == directoryType || null == searchBase || null == xmppDomain
				|| 0 == xmppDomain.trim().length()) {
			throw new DomainMappingException("Directory ID, directory type, search base and XMPP domain are required");
		}
		// Rewriting the single type key changes the type for all existing mappings of this
		// directory.
		m_Mappings.setProperty(TYPE + org(organizationID) + '/' + directoryID, directoryType.name());
		m_Mappings.setProperty(MAPPING + org(organizationID) + '/' + directoryID + '/' + searchBase, xmppDomain.trim());
		save();
	}

	/**
	 * null and an empty ID therefore address the same entries.
	 */
	private static String org(String organizationID) {
		return null == organizationID ? "" : organizationID;
	}

	/**
	 * Rewrites the whole file from memory, and Properties.store adds the comment line and a
	 * timestamp; if writing fails, memory already holds the change and stays ahead of the file
	 * until a later save succeeds.
	 */
	private void save() throws DomainMappingException {
		if (null == m_File) {
			throw new DomainMappingException("Domain mapping manager is not initialized");
		}
		try (OutputStream out = new FileOutputStream(m_File)) {
			m_Mappings.store(out, "XMPP domain mappings");
		} catch (IOException e) {
			throw new DomainMappingException("Could not write " + m_File, e);
		}
	}
}
