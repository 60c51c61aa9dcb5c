package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * Wrapper for the <code>Set_Config_Response</code> message.
 * 
 */
public class SetConfigResponse extends XMLResponse {

	/**
	 * Adds nothing to XMLResponse. All elements are handled by the base class.
	 */
	public SetConfigResponse() {
	}

}
