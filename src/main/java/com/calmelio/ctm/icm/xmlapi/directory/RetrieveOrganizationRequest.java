package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Retrieve organization by some unique identifier
 * such as alias or organization ID.
 *
 */
public class RetrieveOrganizationRequest extends DirectoryRequest {

	private String alias;

	public RetrieveOrganizationRequest() {
		setMessageName("Retrieve_Organization_Request");
	}

	/**
	 * Sets alias of the organization to
	 * retrieve information about.
	 * Only one of "organization ID" or "alias"
	 * can be set. Otherwise, exception will be thrown.
	 * 
	 * @param alias organization alias
	 */
	public void setAlias(String alias) {
		// The base organization field holds the ID; alias and ID are mutually exclusive, so the
		// second non-null setter call throws.
		if (null != organization) {
			throw new IllegalStateException("Request cannot contain both organization ID and alias elements");
		}
		this.alias = alias;
	}

	/**
	 * Sets organization ID of the organization to
	 * retrieve information about.
	 * Only one of "organization ID" or "alias"
	 * can be set. Otherwise, exception will be thrown.
	 * 
	 * @param organizationID ID of the organization
	 */
	@Override
	public void setOrganization(String organizationID) {
		if (null != alias) {
			throw new IllegalStateException("Request cannot contain both organization ID and alias elements");
		}
		super.setOrganization(organizationID);
	}

	@Override
	protected byte[] getMessageBody() {
		// Alias takes precedence when set; with neither set, building the body throws rather than
		// sending a request with no key.
		if (null != alias) {
			m_RequestBuilder.writeNode("Alias", alias);
		} else if (null == organization) {
			throw new IllegalStateException("Either organization ID or alias must be set before converting request to the byte array");
		}
		return super.getMessageBody();
	}
}
