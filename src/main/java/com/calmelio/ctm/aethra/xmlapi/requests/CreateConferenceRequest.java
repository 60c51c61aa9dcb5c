package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to create and start a conference. The conference is
 * based on the supplied Config object.
 * 
 * 
*/
public class CreateConferenceRequest extends XMLRequest {

	/**
	 * Creates a new request for creating a new conference.
	 */
	public CreateConferenceRequest() {
		// There is no ConfGID setter here, because the new conference's id comes back in
		// CreateConferenceResponse.
		setMessageName("Create_Conference_Request");
	}
	
	/**
	 * Sets the service prefix to be used when adding participants to this conference. It can
	 * be used to specify a remote MCU via the peer-to-peer invitation of participants.
	 * 
	 * @param sServicePrefix
	 * @deprecated this method is not frequently needed.
	 * @throws IllegalStateException if this request message has already been closed by
	 * 	calling {@link #toByteArray()}
	 */
	@Deprecated
	public void setServicePrefix(String sServicePrefix) {
		// A non-null m_Message means toByteArray() has already built the message, so late writes
		// are refused with an exception.
		if (null == m_Message) {
			m_RequestBuilder.writeNode("ServicePrefix", sServicePrefix);
		}
		else {
			throw new IllegalStateException(
				"IllegalState: message was already closed by calling com.calmelio.ctm.xmlapi.XMLRequest#toByteArray()"); 
		}
	}
	
	/**
	 * Sets the configuration to be used for the newly created conference.
	 * 
	 * @param config
	 *            the Config object representing the configuration of the
	 *            conference; must not be <code>null</code>
	 * @throws NullPointerException
	 *             if the supplied Config object is <code>null</code>
	 * @throws IllegalStateException
	 *             if the request has been closed, so no data may be written
	 *             anymore
	 * @deprecated
	 */
	@Deprecated
	public void setConfig(Config config) {
		// This uses the same guard as setServicePrefix, so config properties are written through
		// Helper only while the request is still open.
		if (null == m_Message) {
			Helper.writeConfigProperties(config, m_RequestBuilder);
		}
		else {
			throw new IllegalStateException(
				"IllegalState: message was already closed by calling com.calmelio.ctm.xmlapi.XMLRequest#toByteArray()"); 
		}
	}
}
