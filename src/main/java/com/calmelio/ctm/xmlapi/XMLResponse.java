package com.calmelio.ctm.xmlapi;

import java.util.LinkedList;

/**
 * Base class for response from the NH/CTM to XML API client.
 *
 */
public abstract class XMLResponse extends AbstractIncomingXMLMessage {
	protected String m_sReturnValue;
	protected String m_sErrorDetails;
	protected int m_iRequestID;

	/**
	 * A response is complete by default. Only setComplete(false) or an incomplete added part
	 * clears this flag.
	 */
	private boolean m_bIsComplete = true;

	public XMLResponse() {
		// Default constructor does nothing
	}

	public String getReturnValue() {
		return m_sReturnValue;
	}

	public String getErrorDetails() {
		return m_sErrorDetails;
	}

	public int getRequestID() {
		return m_iRequestID;
	}

	/**
	 * Verifies whether this response is complete or not.
	 *
	 * @return {@code true} if this response is complete, {@code false} if it is a multipart response which has more
	 * parts or an empty message
	 */
	public boolean isComplete() {
		return m_bIsComplete;
	}

	public void processElement(String sElementName, String sElementValue, LinkedList<String> parents) {
		// Only top-level elements are read. The same names nested under any parent are ignored.
		if ((null == parents) || parents.isEmpty()) {
			if (sElementName.equals("RequestID")) {
				// A non-numeric RequestID throws NumberFormatException out of the parse.
				m_iRequestID = Integer.parseInt(sElementValue);
			} else if (sElementName.equals("ReturnValue")) {
				m_sReturnValue = sElementValue;
			} else if (sElementName.equals("ErrorDetails") || sElementName.equals("FailureReason")) {
				// Both names fill the same field, so whichever comes last wins.
				m_sErrorDetails = sElementValue;
			}
		}
	}

	@Override
	protected void setMessage(final byte[] message) {
		super.setMessage(message);
	}

	/**
	 * Adds the response part to this response. Used for multipart responses.
	 *
	 * @param responsePart a response containing the message to be added to the end of message body of this response
	 */
	protected void addResponsePart(XMLResponse responsePart) {
		// The class, request ID, message name and return value are all checked before any bytes
		// are merged. A mismatch leaves this response unchanged.
		if (!this.getClass().equals(responsePart.getClass())) {
			throw new IllegalArgumentException("Wrong class: all parts of multipart response "
								   + "must be implemented by the same class");
		}
		if (getRequestID() != responsePart.getRequestID()) {
			throw new IllegalArgumentException("Wrong request ID: all parts of multipart response "
								   + "must refer to the same request ID");
		}
		if (!m_sMessageName.equals(responsePart.getMessageName())) {
			throw new IllegalArgumentException("Wrong message name: all parts of multipart response " +
								"must have the same message name");
		}
		// This response must already have a ReturnValue, because equals is called on it.
		if (!getReturnValue().equals(responsePart.getReturnValue())) {
			throw new IllegalArgumentException("Wrong return value: all parts of multipart response " +
								"must have the same return value");
		}

		// A null part adds no bytes but still sets the completion flag. Completion always follows
		// the most recently added part.
		byte[] additionalPart = responsePart.toByteArray();
		if (null != additionalPart) {
			if (null != m_Message) {
				// Create new buffer and copy data with the new part of the message
				byte[] newMessage = new byte[m_Message.length + additionalPart.length];
				System.arraycopy(m_Message, 0, newMessage, 0, m_Message.length);
				System.arraycopy(additionalPart, 0, newMessage, m_Message.length, additionalPart.length);
				m_Message = newMessage;
			} else {
				// Just set this response buffer with the message part
				m_Message = additionalPart;
			}
		}

		// Update the status of the multipart message
		m_bIsComplete = responsePart.isComplete();
	}

	/**
	 * Sets the completion status of the message
	 * @param bIsComplete {@code true} if the message is complete and {@code false} otherwise
	 */
	protected void setComplete(boolean bIsComplete) {
		m_bIsComplete = bIsComplete;
	}
}
