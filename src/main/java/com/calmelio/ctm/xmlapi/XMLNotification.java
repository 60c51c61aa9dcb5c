package com.calmelio.ctm.xmlapi;

/**
 * Base class for a notification from the NH/CTM back to XML API client.
 *
 */
public abstract class XMLNotification extends AbstractIncomingXMLMessage {

	public XMLNotification() {
		// Default constructor does nothing
	}

	/**
	 * Makes the protected setMessage available here for subclasses.
	 *
	 * @param message notification
	 */
	@Override
	protected void setMessage(final byte[] message) {
		// Redeclaring this method makes it reachable from the whole of this package, because
		// protected access covers the declaring class's package.
		super.setMessage(message);
	}
}
