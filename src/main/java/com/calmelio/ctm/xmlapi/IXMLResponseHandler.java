package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.xmlapi.errors.XMLAPIHandlerException;

/**
 * Handler of the responses to outgoing XML requests.
 *
 */
public interface IXMLResponseHandler {

	/**
	 * Consume {@link XMLResponse} received by the {@link XMLAPISession}
	 *
	 * @param response received response
	 */
	public void handleXMLResponsePart(XMLResponse response);

	/**
	 * Handle XMLAPI error.
	 *
	 * @param e the exception that represents the error
	 */
	public void handleXMLResponseError(XMLAPIHandlerException e);
}
