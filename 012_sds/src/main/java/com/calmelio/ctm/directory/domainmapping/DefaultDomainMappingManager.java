package com.calmelio.ctm.directory.domainmapping;

import java.util.Collections;
import java.util.Map;

import com.calmelio.ctm.directory.Directory;

// PLACEHOLDER (issue 6): real persistence to be written.
public class DefaultDomainMappingManager implements IDomainMappingManager {

	public void init() throws DomainMappingException {
	}

	public void cleanup() {
	}

	public String[] getDirectoryAttributes(Directory.Type directoryType) {
		return new String[0];
	}

	public String getAppendDomain(String organizationID) {
		return null;
	}

	public Directory.Type getDirectoryType(String directoryID, String organizationID) {
		return null;
	}

	public Map<String, String> getDomainMappings(String directoryID, String organizationID) {
		return Collections.emptyMap();
	}

	public String[] getDirectories(String organizationID) {
		return new String[0];
	}

	public boolean removeDirectory(String directoryID, String organizationID) throws DomainMappingException {
		return false;
	}

	public boolean removeSearchBaseDomainMapping(String directoryID, String organizationID, String searchBase,
			String xmppDomain) throws DomainMappingException {
		return false;
	}

	public void setAppendDomain(String organizationID, String xmppDomain) throws DomainMappingException {
	}

	public void setSearchBaseDomainMapping(String directoryID, String organizationID, Directory.Type directoryType,
			String searchBase, String xmppDomain) throws DomainMappingException {
	}
}
