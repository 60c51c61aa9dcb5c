package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Retrieves global settings for the
 * whole installation of ICM.
 *
 */
public class RetrieveGlobalSettingsRequest extends DirectoryRequest {

	/**
	 * Constructor.
	 */
	public RetrieveGlobalSettingsRequest() {
		// Message name the ICM uses to identify this request.
		setMessageName("Retrieve_Global_Settings_Request");
	}
}
