/*
 * Collects Organization objects from a response body. A top-level OrganizationInfo start tag opens
 * an OrganizationElement, and nested start, value and end events are passed to it. The matching
 * end tag appends its Organization and closes it. Other top-level values go to the base class.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Organization;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Response with a list of organizations in the ICMS.
 *
 */
public class RetrieveOrganizationListResponse extends DirectoryResponse {

	/**
	 * Created in the constructor, so callers get an empty list, not null, when no OrganizationInfo
	 * arrives. Entries follow the order of the end tags.
	 */
	private List<Organization> organizations;
	private OrganizationElement organizationElement;

	public RetrieveOrganizationListResponse() {
		organizations = new LinkedList<Organization>();
	}

	/**
	 * Returns list of available organizations.
	 */
	public List<Organization> getOrganizations() {
		return organizations;
	}

	/**
	 * Processes parsed element.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(elementName, elementValue, parents);
		} else if (null != organizationElement) {
			organizationElement.processElement(elementName, elementValue, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles start of the element.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
		// The base class sees every start tag, including those nested inside an OrganizationInfo,
		// before the routing below.
		super.startElement(elementName, parents);
		if (parents.isEmpty()) {
			if (elementName.equals("OrganizationInfo")) {
				organizationElement = new OrganizationElement();
			}
		} else if (null != organizationElement) {
			organizationElement.startElement(elementName, parents);
		}
	}

	/**
	 * Handles end of the element.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("OrganizationInfo")) {
				if (null != organizationElement) {
					organizations.add(organizationElement.getOrganization());
					organizationElement = null;
				} else {
					Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Malformed XML: end tag of " + elementName + " element was encountered, but there was no start tag");
				}
			} 
		} else if (null != organizationElement) {
			organizationElement.endElement(elementName, parents);
		}
		// The base class handles the end tag only after a finished organization has been stored
		// and the element cleared.
		super.endElement(elementName, parents);
	}
}
