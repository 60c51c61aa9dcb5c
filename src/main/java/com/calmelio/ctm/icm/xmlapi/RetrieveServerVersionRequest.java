/*
 * Builds a Retrieve_Server_Version_Request with only its message name and a null line separator.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class RetrieveServerVersionRequest extends XMLRequest {
	
	public RetrieveServerVersionRequest() {
		super();
		setLineSeparator(null);
		setMessageName(RETRIEVE_SERVER_VERSION_REQUEST);
	}
}
