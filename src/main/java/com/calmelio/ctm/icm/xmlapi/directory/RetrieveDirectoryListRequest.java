package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Request for the total list of directories
 * from the ICM.
 *
 */
public class RetrieveDirectoryListRequest extends DirectoryRequest {

	/**
	 * Constructor.
	 */
	public RetrieveDirectoryListRequest() {
		// Message name the ICM uses to identify this request.
		setMessageName("Retrieve_Directory_List_Request");
	}
}
