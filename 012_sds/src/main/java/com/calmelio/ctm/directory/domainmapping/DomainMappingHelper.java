package com.calmelio.ctm.directory.domainmapping;

// PLACEHOLDER (issue 6): real XMPP nodeprep check to be written.
public class DomainMappingHelper {

	public static boolean validateXMPPNodeName(String nodeName) {
		return null != nodeName && nodeName.length() > 0;
	}
}
