package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Request to retrieve information about all
 * organizations in the ICMS.
 *
 */
public class RetrieveOrganizationListRequest extends DirectoryRequest {

	/**
	 * Constructor.
	 */
	public RetrieveOrganizationListRequest() {
		// Message name the ICM uses to identify this request.
		setMessageName("Retrieve_Organization_List_Request");
	}
}
