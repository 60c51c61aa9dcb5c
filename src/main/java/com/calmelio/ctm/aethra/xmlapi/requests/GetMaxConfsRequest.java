package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request for the maximum number of conferences that may be active
 * at the same time.
 * 
 * 
*/
public class GetMaxConfsRequest extends XMLRequest {

	/**
	 * Creates a new request for the maximum number of conferences.
	 */
	public GetMaxConfsRequest() {
		// Takes no parameters; the limit is read through GetMaxConfsResponse.getMaxConfs().
		setMessageName("Get_Max_Confs_Request");
	}
	
}
