package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to obtain the list of supported languages.
 * 
 * 
*/
public class GetLanguagesRequest extends XMLRequest {
	
	/**
	 * Creates a new request to obtain the list of supported languages. 
	 */
	public GetLanguagesRequest () {
		// Takes no parameters; the response carries both the current language and the available
		// languages.
		setMessageName("Get_Languages_Request");
	}
	
}
