package com.calmelio.ctm.directory.domainmapping;

import java.util.Map;

import com.calmelio.ctm.directory.Directory;

/**
 * XMPP domain mappings per organization: the domain appended to internal users' login names and,
 * per external directory, the XMPP domain for each search base.
 */
public interface IDomainMappingManager {

	String getAppendDomain(String organizationID);

	Directory.Type getDirectoryType(String directoryID, String organizationID);

	Map<String, String> getDomainMappings(String directoryID, String organizationID);

	String[] getDirectories(String organizationID);

	boolean removeDirectory(String directoryID, String organizationID) throws DomainMappingException;

	boolean removeSearchBaseDomainMapping(String directoryID, String organizationID, String searchBase,
			String xmppDomain) throws DomainMappingException;

	void setAppendDomain(String organizationID, String xmppDomain) throws DomainMappingException;

	void setSearchBaseDomainMapping(String directoryID, String organizationID, Directory.Type directoryType,
			String searchBase, String xmppDomain) throws DomainMappingException;
}
