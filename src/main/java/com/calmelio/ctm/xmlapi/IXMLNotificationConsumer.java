package com.calmelio.ctm.xmlapi;

/**
 * Consumer of {@link XMLNotification}.
 *
 */
public interface IXMLNotificationConsumer {

	/**
	 * Consume {@link XMLNotification} received by the {@link XMLAPISession}.
	 *
	 * @param notification received notification
	 */
	void onNotificationReceived(final XMLNotification notification);

	/**
	 * Called when a connection from XMLAPI client to this module is established.
	 */
	void onConnectionEstablished();

	/**
	 * Called when a connection from XMLAPI client to this module is lost.
	 *
	 * @param cause optional cause of the connection loss
	 */
	void onConnectionLost(Throwable cause);
}
