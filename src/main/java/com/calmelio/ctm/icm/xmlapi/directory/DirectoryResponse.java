package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Base class for all directory responses.
 */
public abstract class DirectoryResponse extends XMLResponse {

	protected DirectoryResponse() {
	}

	/**
	 * Gets the organization to which the original request was sent.
	 * @return the organization
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * Organization is captured only at top level and is still passed on, so the base class sees it
	 * too.
	 */
	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		if (parents.isEmpty() && name.equals("Organization")) {
			organization = value;
		}
		super.processElement(name, value, parents);
	}

	protected String organization;
}
