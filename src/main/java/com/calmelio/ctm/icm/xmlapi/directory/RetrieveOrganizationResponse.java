/*
 * Reads a single organization from a response body. A top-level OrganizationInfo start tag opens
 * an OrganizationElement that receives the nested events, and its end tag stores the result in
 * organizationInfo.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Organization;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Response with organization information.
 *
 */
public class RetrieveOrganizationResponse extends DirectoryResponse {

	/**
	 * Stays null until an OrganizationInfo closes. A second OrganizationInfo in the same body
	 * replaces the first.
	 */
	private Organization organizationInfo;
	private OrganizationElement organizationElement;

	public Organization getOrganizationInfo() {
		return organizationInfo;
	}

	/**
	 * Handles start of the element.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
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
	 * Processes parsed element.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(elementName, elementValue, parents);
		} else if (null != organizationElement) {
			organizationElement.processElement(elementName, elementValue, parents);
		} else {
			// A nested value arriving outside any OrganizationInfo is logged and skipped.
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles end of the element.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("OrganizationInfo")) {
				// An end tag with no open element is ignored without logging here, leaving
				// organizationInfo unchanged.
				if (null != organizationElement) {
					organizationInfo = organizationElement.getOrganization();
					organizationElement = null;
				}
			}
		} else if (null != organizationElement) {
			organizationElement.endElement(elementName, parents);
		}
		super.endElement(elementName, parents);
	}
}
