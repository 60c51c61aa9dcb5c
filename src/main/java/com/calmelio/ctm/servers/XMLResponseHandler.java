package com.calmelio.ctm.servers;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * <b>General Description:</b><br>
 * <br>
 * This interface defines handler of XML-based API responses.
 * </p>
 * <p>
 * For commands require more than one response to be sent, handler may receive several responses using one of handleResponse
 * method calls.
 * By implementing handler methods, caller can react to events explicitly instead of waiting for response to arrive in other
 * functions and methods.
 * </p>
 */
public interface XMLResponseHandler<RESPONSE_TYPE extends XMLResponse, EXCEPTION_TYPE extends Exception>
{
	/**
	 * Handles part of successful response.
	 * This method may be called several times to handle the entire response.
	 * @param response Response to handle.
	 */
	public void handleResponsePart(RESPONSE_TYPE response);
	
	/**
	 * Handles error response.
	 * @param error Error exception (can be null if it could not be constructed).
	 */
	public void handleResponseError(EXCEPTION_TYPE error);
}
