package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.TelnetException;

/**
 * A CS Telnet client for listening to CS events
 */
public interface ITelnetEventHandler extends ITelnetCommunicate {

	/**
	 * Set the separator when working in DB mode
	 * @param unitSeparator the unit separator byte
	 */
	@Override
	public abstract void setUnitSeparator(byte unitSeparator);

	/**
	 * Add another event category to subscribe to
	 * 
	 * @param category the category (one of the {@link TelnetEvent} CATEGORY_* constants) to subscribe to
	 * @throws TelnetException any error while communication with the server
	 */
	public abstract void addEventCategory(int category)
			throws TelnetException;

	/**
	 * Add another event category to subscribe to, with a more specific filter
	 * 
	 * @param category the category (one of the {@link TelnetEvent} CATEGORY_* constants) to subscribe to
	 * @param filter an additional filter bitmap for the category
	 * 
	 * @throws TelnetException any error while communication with the server
	 */
	public abstract void addEventCategory(int category, int filter)
			throws TelnetException;

	/**
	 * Remove an event category to subscribe to
	 * 
	 * @param category the category (one of the {@link TelnetEvent} CATEGORY_* constants) to unsubscribe from
	 */
	public abstract void removeEventCategory(int category);

	/**
	 * Send an event handler request
	 * 
	 * @param objectType the request object type
	 * @throws TelnetException any error while communication with the server
	 */
	public abstract void sendEventHandlerRequest(int objectType)
			throws TelnetException;

	/**
	 * Send an event handler response
	 * 
	 * @param responseType the response type
	 * @param objectId the object id (usually its Telnet ID)
	 * @param deviceId the object device id (hex)
	 * @param status the object status
	 * @throws TelnetException
	 */
	public abstract void sendEventHandlerResponse(int responseType,
			String objectId, String deviceId, String status)
			throws TelnetException;

	/**
	 * Implement the application events handler
	 */
	public static interface ITelnetEventConsumer {
		/**
		 * Called when successful (re)connection is achieved 
		 */
		public void onEventHandlerConnected();

		/**
		 * Called when an event is received 
		 * @param e the received event
		 */
		public void onEventReceived(TelnetEvent e);

		/**
		 * Called when a disconnect occurs 
		 * @param reason the reason
		 */
		public void onEventHandlerDisconnected(Throwable reason);
	}
}
