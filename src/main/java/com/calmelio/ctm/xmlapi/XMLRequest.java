package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;

import java.io.UnsupportedEncodingException;

/**
 * Base class for a request to the NH/CTM.
 *
 */
public abstract class XMLRequest extends AbstractOutgoingXMLMessage {

	protected int m_iRequestID;
	protected XmlBuilder m_RequestBuilder;

	public XMLRequest() {
		super();
		// The type is fixed here, so toByteArray always wraps the request in the Request type
		// node.
		setMessageType(XmlUtils.MessageType.Request);
		m_RequestBuilder = new XmlBuilder();
	}

	/**
	 * Sets a character sequence used for line separation
	 */
	@Override
	public void setLineSeparator(final String lineSeparator) {
		super.setLineSeparator(lineSeparator);
		// The wrapper tags and the builder body must use the same separator, so both are updated
		// together.
		m_RequestBuilder.setLineSeparator(lineSeparator);
	}

	/**
	 * Sets request ID
	 *
	 * @param requestID ID of the request.
	 */
	public void setRequestID(int requestID) {
		m_iRequestID = requestID;
	}

	/**
	 * Returns the request ID
	 *
	 * @return Request ID
	 */
	public int getRequestID() {
		return m_iRequestID;
	}

	@Override
	protected byte[] getMessageBody() {
		// The ID must be positive. The default of 0 makes toByteArray throw.
		if (m_iRequestID > 0) {
			// For ID 7 the result is "<RequestID>7</RequestID>" sep, followed by the builder
			// contents.
			String lineSeparator = (null != m_sLineSeparator ? m_sLineSeparator : "");
			try {
				// include the request ID with the XML
				return ("<RequestID>" + String.valueOf(m_iRequestID) + "</RequestID>" + lineSeparator
						+ m_RequestBuilder.toString()).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unexpected error", e);
			}
		} else {
			throw new IllegalStateException(
					"Request ID must be set before converting request to the byte array");
		}
	}
}
