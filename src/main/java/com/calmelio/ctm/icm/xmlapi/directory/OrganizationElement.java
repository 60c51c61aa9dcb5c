/*
 * Fills an OrganizationInfo, created with this parser, from values whose enclosing element is
 * OrganizationInfo; other values are only logged. The owner reads the result through
 * getOrganization, which returns the same instance each time.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.impl.OrganizationInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Organization element.
 */
public class OrganizationElement extends AbstractIncomingXMLMessage {

	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		String parent = parents.getLast();
		if (parent.equals("OrganizationInfo")) {
			XMLAPIHelper.setOrganizationProperty(name, value, organization);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + parent);
		}		
	}
	
	OrganizationInfo getOrganization() {
		return organization;
	}
	
	private OrganizationInfo organization = new OrganizationInfo();
}
